/*
 * Dialog button handler that submits a whole quiz attempt. It logs the submit-all event and then
 * asks the attempt view model to fetch the process state for the activity's attempt id and quiz
 * password.
 */
package app.campus.listeners

import android.content.DialogInterface
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentQuizAttemptSubmitActivity

class QuizSubmitClickListener(private val activity: ContentQuizAttemptSubmitActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        AnalyticsTracker.getInstance().firebaseAnalytics.logEvent("quiz_submit_all_pressed",
            AnalyticsTracker.createItemBundle())
        activity.attemptViewModel.fetchProcessState(activity.attemptId, activity.quizPassword)
    }
}
