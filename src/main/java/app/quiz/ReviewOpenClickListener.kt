/*
 * Handles the review button on the attempt summary. It logs a Firebase Analytics event, then hides
 * the summary fragment's container in the host activity.
 */
package app.quiz

import android.view.View
import androidx.fragment.app.FragmentContainerView
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentQuizAttemptActivity

internal class ReviewOpenClickListener(private val fragment: QuizAttemptSummaryFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The cast throws unless the host is ContentQuizAttemptActivity.
        val activity = fragment.activity as ContentQuizAttemptActivity
        AnalyticsTracker.firebaseAnalytics.logEvent("quiz_attempt_review_view_open", AnalyticsTracker.createItemBundle())
        val attemptSummaryFragment = activity.findViewById<FragmentContainerView>(R.id.attemptSummaryFragment)
        attemptSummaryFragment.visibility = View.GONE
    }
}
