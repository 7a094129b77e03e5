/*
 * Handles a click on Continue. It logs a quiz_continue_attempt analytics event, then opens the
 * attempt through FileDownloader with the stored attempt id, the password-rule flag and a
 * remaining time worked out at click time.
 */
package app.quiz

import android.view.View
import app.analytics.AnalyticsTracker
import app.analytics.FileDownloader
import com.ixletix.online.campus.data.model.ContentQuizAttempts
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.utils.AttemptAction
import kotlin.jvm.internal.Ref

class ContinueAttemptListener (
    private val attemptId: Long,
    private val fragment: ContentQuizFragment,
    private val quizAttempts: ContentQuizAttempts,
    private val timeLimit: Long?,
    private val quizData: QuizData,
    private val accessRules: Ref.BooleanRef,
    private val quizName: String?
): View.OnClickListener {

    override fun onClick(v: View?) {
        AnalyticsTracker.firebaseAnalytics.logEvent("quiz_continue_attempt",
            AnalyticsTracker.createItemBundle())
        // Calculate remaining time for Continue
        val attempt = quizAttempts.attempts[quizAttempts.attempts.lastIndex]
        // Remaining time is the limit minus the seconds since the last listed attempt started: a
        // 1800 limit with a start 600 seconds ago gives 1200. Without a start time or a limit, the
        // value passes through unchanged.
        var calculatedRemaining: Long? = timeLimit
        if (attempt.timeStart != null && timeLimit != null) {
            val now = System.currentTimeMillis() / 1000
            val elapsed = now - attempt.timeStart!!
            calculatedRemaining = timeLimit - elapsed
        }

        FileDownloader.openQuizAttempt(fragment.requireContext(), AttemptAction.CONTINUE_ATTEMPT, quizData.quiz, accessRules.element, calculatedRemaining, attemptId, quizName)
    }
}
