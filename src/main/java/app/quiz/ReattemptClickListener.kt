/*
 * Handles a reattempt click: it logs a quiz_reattempt analytics event, then asks FileDownloader to
 * start a new attempt for the quiz with the given attempt id and session key.
 */
package app.quiz

import android.view.View
import app.analytics.AnalyticsTracker
import app.analytics.FileDownloader
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.utils.AttemptAction
import kotlin.jvm.internal.Ref.BooleanRef

class ReattemptClickListener(
    private val fragment: ContentQuizFragment,
    private val quizData: QuizData,
    private val attemptInfo: BooleanRef,
    private val attemptId: Long?,
    private val sessionKey: String?
) : View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsTracker.firebaseAnalytics.logEvent("quiz_reattempt", AnalyticsTracker.createItemBundle())

        // attemptInfo.element is read at click time, so changes made to the shared flag after
        // construction are passed on.
        FileDownloader.openQuizAttempt(
            fragment.requireContext(),
            AttemptAction.START_NEW_ATTEMPT,
            quizData.quiz,
            attemptInfo.element,
            attemptId,
            null,
            sessionKey,
            null
        )
    }
}
