/*
 * Handles a click on the new-attempt button by logging a quiz_start_new_attempt analytics event
 * and opening a fresh attempt through FileDownloader.
 */
package app.quiz

import android.view.View
import app.analytics.AnalyticsTracker
import app.analytics.FileDownloader
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.utils.AttemptAction
import kotlin.jvm.internal.Ref

class StartAttemptListener(
    private val fragment: ContentQuizFragment,
    private val quizData: QuizData,
    private val accessRules: Ref.BooleanRef,
    private val timeLimit: Long?,
    private val quizName: String?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        AnalyticsTracker.firebaseAnalytics.logEvent(
            "quiz_start_new_attempt",
            AnalyticsTracker.createItemBundle()
        )
        // The full time limit is passed and no attempt id is given, and the password flag is read
        // from the shared Ref at click time.
        FileDownloader.openQuizAttempt(
            fragment.requireContext(), AttemptAction.START_NEW_ATTEMPT,
            quizData.quiz,
            accessRules.element,
            timeLimit,
            quizTitle = quizName
        )
    }

}
