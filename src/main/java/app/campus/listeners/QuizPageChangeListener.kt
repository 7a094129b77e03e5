/*
 * Keeps the quiz activity's current index in step with the pager. When isReview is false, it runs
 * the page's request-string function in the current fragment's web view, skipping this when
 * isReview is null or true. It then shows the current question.
 */
package app.campus.listeners

import androidx.viewpager2.widget.ViewPager2
import com.ixletix.online.campus.activity.ContentQuizAttemptActivity

class QuizPageChangeListener(private val activity: ContentQuizAttemptActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.currentIndex = position
        val fragment = activity.mCurrentFragment
        if (fragment.isReview?.not() == true) {
            fragment.webView?.loadUrl("javascript:window.getRequestStringForAndroid();")
        }
        activity.showCurrentQuestion()
    }
}
