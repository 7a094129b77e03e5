/*
 * Runnable that scrolls the lesson fragment's horizontal scroll view all the way to its right end.
 * requireView throws if it runs while the fragment has no view.
 */
package app.content

import android.view.View
import android.widget.HorizontalScrollView
import com.ixletix.online.campus.R.id.bottomScrollView

class ScrollToBottomRunnable(val fragment: LessonContentFragment, days: Int)
    : Runnable {

    override fun run() {
        fragment.requireView().findViewById<HorizontalScrollView>(
                bottomScrollView).fullScroll(View.FOCUS_RIGHT)
    }
}
