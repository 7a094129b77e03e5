/*
 * Posted when the word limit is off or zero, or the screen is not editable. It marks an attempt
 * whenever the count is non-zero, hides the word-limit panel and refreshes visibility.
 */
package app.campus.listeners

import android.view.View
import android.widget.FrameLayout
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentAssignActivity
import kotlin.jvm.internal.Ref

class WordsLimitHider(private val activity: ContentAssignActivity, private val wordCount: Ref.IntRef) : Runnable {
    override fun run() {
        activity.hasAttempt = wordCount.element != 0
        activity.findViewById<FrameLayout>(R.id.wordsLimitLayout).visibility = View.GONE
        activity.updateVisibility()
    }
}
