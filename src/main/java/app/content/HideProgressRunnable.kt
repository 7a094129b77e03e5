/*
 * Hides the progressBar in the view of the holder's outer fragment when run; if that fragment has
 * no view or no such child, it does nothing.
 */
package app.content

import android.view.View
import android.widget.RelativeLayout
import com.getsmarter.onlinecampus.R

class HideProgressRunnable(private val holder: LessonPageFragmentHolder) : Runnable {
    override fun run() {
        val progress = holder.outer.view?.findViewById<RelativeLayout>(R.id.progressBar)
        progress?.visibility = View.GONE
    }
}
