/*
 * Shows the word-limit panel with the allowed and written counts, and colours the written count by
 * whether it is within the limit. The attempt flag is set before visibility is refreshed, so
 * updateVisibility sees the new value.
 */
package app.campus.listeners

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentAssignActivity
import kotlin.jvm.internal.Ref

class WordsLimitUpdater(private val activity: ContentAssignActivity, private val wordCount: Ref.IntRef) : Runnable {
    override fun run() {
        activity.findViewById<AppCompatTextView>(R.id.wordsAllowedTextView).text = activity.getString(com.getsmarter.onlinecampus.R.string.assign_words_allowed, activity.assignViewModel.wordLimit)
        activity.findViewById<AppCompatTextView>(R.id.wordsWrittenTextView).text = activity.getString(com.getsmarter.onlinecampus.R.string.assign_words_written, wordCount.element)
        // An attempt needs at least one word and no more than the limit. With a limit of 100, a
        // count of 100 gets the primary colour, while 0 or 101 gets the danger colour and no
        // attempt.
        activity.hasAttempt = if (wordCount.element != 0 && wordCount.element <= activity.assignViewModel.wordLimit) {
            activity.findViewById<AppCompatTextView>(R.id.wordsWrittenTextView).setTextColor(activity.primaryColor)
            true
        } else {
            activity.findViewById<AppCompatTextView>(R.id.wordsWrittenTextView).setTextColor(activity.dangerColor)
            false
        }
        activity.findViewById<FrameLayout>(R.id.wordsLimitLayout).visibility = View.VISIBLE
        activity.updateVisibility()
    }
}
