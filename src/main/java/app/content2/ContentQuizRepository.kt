package app.content2

import app.analytics.AuthRetryRequest
import app.messages.WebServiceRepository
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.data.model.QuizModel

/**
 * Quiz data of the open course, kept for the quiz screens.
 */
class ContentQuizRepository(val restApiHelper: WebServiceRepository) {

    /** Quizzes by course module id; QuizzesByCourseFetcher fills it a course at a time. */
    val quizCache: MutableMap<Long, QuizModel> = LinkedHashMap()

    /** Answers given so far, by attempt id, then question name, then field name to value. */
    val answers: MutableMap<Long, MutableMap<String, Map<String, String>>> = LinkedHashMap()

    /** Attempt loads in progress, by course module id. */
    val attemptSteps: MutableMap<Long, QuizAttemptStep> = LinkedHashMap()

    /**
     * The attempt with its questions, or its review once finished. A password goes with the
     * request as the quizpassword preflight entry.
     */
    fun getQuizAttempt(attemptId: Long, review: Boolean, password: String?): fa.d_2<ContentQuizAttemptData> {
        val function = if (review) "mod_quiz_get_attempt_review" else "mod_quiz_get_attempt_summary"
        val request = if (password.isNullOrEmpty()) {
            restApiHelper.api.getQuizAttemptData(attemptId, "", "json", function)
        } else {
            restApiHelper.api.getQuizAttemptWithPreflight(attemptId, password, "", "quizpassword", "json", function)
        }
        return oa.b_2(AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api))
            .l(ta.a_2.a)
            .h(ga.a_2.a())
    }

    /** The attempt just started, loaded like any other. */
    fun startAttempt(attemptId: Long, review: Boolean, password: String?): fa.d_2<ContentQuizAttemptData> =
        getQuizAttempt(attemptId, review, password)

    /**
     * Sends the answers kept for the attempt, then emits the attempt as it now stands (its review
     * when finish is set).
     */
    fun processAttempt(attemptId: Long, finish: Boolean, password: String?): fa.d_2<ContentQuizAttemptData> {
        val data = LinkedHashMap<String, String>()
        answers[attemptId]?.values?.forEach { data.putAll(it) }
        return restApiHelper.processQuizAttempt(attemptId, data, finish, password)
            .d { getQuizAttempt(attemptId, finish, password) }
    }
}
