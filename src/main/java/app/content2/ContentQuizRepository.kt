package app.content2

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.messages.WebServiceRepository
import com.ixletix.online.campus.data.model.Attempt
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.data.model.ContentQuizAttempts
import com.ixletix.online.campus.data.model.ContentQuizViewedState
import com.ixletix.online.campus.data.model.QuizModel

/**
 * Quiz data of the open course, kept for the quiz screens.
 */
class ContentQuizRepository(val restApiHelper: WebServiceRepository) {

    /** The same web service, under the names the view models use. */
    val api: WebServiceRepository get() = restApiHelper

    /** Quizzes by course module id; QuizzesByCourseFetcher fills it a course at a time. */
    val quizCache: MutableMap<Long, QuizModel> = LinkedHashMap()

    /** The user's attempts, by quiz id. */
    val attemptCache: MutableMap<Long, ContentQuizAttempts> = LinkedHashMap()

    /** The viewed state sent for a quiz, by quiz id. */
    val viewedStateCache: MutableMap<Long, ContentQuizViewedState> = LinkedHashMap()

    /** Answers given so far, by attempt id, then question number, then field name to value. */
    val answers: MutableMap<Long, MutableMap<String, Map<String, String>>> = LinkedHashMap()

    /** Attempt loads in progress, by course module id. */
    val attemptSteps: MutableMap<Long, QuizAttemptStep> = LinkedHashMap()

    /**
     * The attempt in progress with all its questions (rendered, with their states). confirm adds
     * the confirmdatasaved preflight entry the site asks for ("Please check and confirm that you
     * do not have any unsaved work."); a password goes as the quizpassword entry.
     */
    fun getQuizAttempt(attemptId: Long, confirm: Boolean, password: String?): Observable<ContentQuizAttemptData> =
        summary(attemptId, confirm, password)

    /** The attempt just started, loaded like any other. */
    fun startAttempt(attemptId: Long, confirm: Boolean, password: String?): Observable<ContentQuizAttemptData> =
        summary(attemptId, confirm, password)

    /** The questions of the attempt with their states, for the summary before submitting. */
    fun fetchContentQuizAttempt(attemptId: Long, confirm: Boolean, password: String?): Observable<ContentQuizAttemptData> =
        summary(attemptId, confirm, password)

    /** The review of a finished attempt: the attempt with its grade and all questions. */
    fun loadAttempt(attemptId: Long): Observable<ContentQuizAttemptData> =
        retry(restApiHelper.api.getQuizAttemptData(attemptId, "", "json", "mod_quiz_get_attempt_review"))

    /** The review of a finished attempt, for its summary. */
    fun getQuizAttempt(attemptId: Long): Observable<ContentQuizAttemptData> = loadAttempt(attemptId)

    /**
     * Sends the answers kept for the attempt (each field as a data[i][name]/data[i][value] pair),
     * then emits the attempt as it now stands.
     */
    fun processAttempt(attemptId: Long, finish: Boolean, password: String?): Observable<ContentQuizAttemptData> {
        val data = LinkedHashMap<String, String>()
        answers[attemptId]?.values?.forEach { fields ->
            fields.forEach { (name, value) ->
                val index = data.size / 2
                data["data[$index][name]"] = name
                data["data[$index][value]"] = value
            }
        }
        return restApiHelper.processQuizAttempt(attemptId, data, finish, password)
            .flatMap { getQuizAttempt(attemptId, false, password) }
    }

    private fun summary(attemptId: Long, confirm: Boolean, password: String?): Observable<ContentQuizAttemptData> {
        val function = "mod_quiz_get_attempt_summary"
        val api = restApiHelper.api
        val request = when {
            confirm && !password.isNullOrEmpty() ->
                api.getQuizAttemptWithFlatParam(attemptId, "1", "", "confirmdatasaved", "quizpassword", password, "json", function)
            confirm -> api.getQuizAttemptWithPreflight(attemptId, "1", "", "confirmdatasaved", "json", function)
            !password.isNullOrEmpty() -> api.getQuizAttemptWithPreflight(attemptId, password, "", "quizpassword", "json", function)
            else -> api.getQuizAttemptData(attemptId, "", "json", function)
        }
        // The summary lists the questions only; the attempt they belong to is set here.
        return retry(request).map { data ->
            if (data.attempt == null) {
                data.attempt = attemptCache.values.flatMap { it.attempts }.firstOrNull { it.id == attemptId } ?: Attempt(attemptId)
            }
            data
        }
    }

    private fun retry(request: Observable<ContentQuizAttemptData>): Observable<ContentQuizAttemptData> =
        Observable.create(AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
