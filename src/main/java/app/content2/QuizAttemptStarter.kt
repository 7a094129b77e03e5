/*
 * Starts a quiz attempt in two steps: a start request, then service.startAttempt for the attempt
 * id that request returns, whose data is emitted once. The start request carries a quiz password
 * preflight when a password is given. It runs through AuthRetryRequest on the io scheduler and is
 * observed on the main thread, and without connectivity an error observable is used instead.
 * QuizAttemptSubscriber holds the outer emitter so that the separate success and error consumers
 * of the second step can finish it.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.data.model.ContentQuizStartAttemptResponse
import com.ixletix.online.campus.utils.exception.QuizPasswordException

class QuizAttemptStarter(
    val service: ContentQuizRepository,
    val quizId: Long,
    val password: String?
) : ObservableOnSubscribe<ContentQuizAttemptData> {

    override fun subscribe(source: ObservableEmitter<ContentQuizAttemptData>) {
        val source0: Observable<ContentQuizStartAttemptResponse> = if (HtmlUtils.isNetworkAvailable()) {
            val webService = service.restApiHelper
            // isNullOrEmpty treats an empty password as no password, so the plain start request is
            // sent.
            val request = if (password.isNullOrEmpty()) {
                webService.api.startQuizAttempt(quizId, "", "json", "mod_quiz_start_attempt")
            } else {
                webService.api.startQuizAttemptWithPreflight(quizId, password, "", "quizpassword", "json", "mod_quiz_start_attempt")
            }
            Observable.create(AuthRetryRequest(request, webService.sessionStore, webService.api)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else {
            ErrorObservable.of("No connection")
        }
        source0.subscribe(QuizAttemptSubscriber(source), QuizStartError(source))
    }

    inner class QuizAttemptSubscriber(
        val emitter: ObservableEmitter<ContentQuizAttemptData>
    ) : Consumer<ContentQuizStartAttemptResponse> {

        override fun accept(response: ContentQuizStartAttemptResponse) {
            val attemptId = response.attempt?.id
            if (attemptId != null) {
                // The same password is handed on to the second step.
                service.startAttempt(attemptId, false, password)
                    .subscribe(QuizAttemptSuccess(this), QuizAttemptError(this))
            } else {
                // Only this exact error code text becomes a QuizPasswordException, carrying the
                // server message or an empty string; any other response without an attempt id
                // reports "No data".
                if (response.errorCode != null && response.errorCode == "The password entered was incorrect") {
                    emitter.onError(QuizPasswordException(response.message ?: ""))
                } else {
                    emitter.onError(Exception("No data"))
                }
                emitter.onComplete()
            }
        }
    }

    class QuizStartError(
        val source: ObservableEmitter<ContentQuizAttemptData>
    ) : Consumer<Throwable> {

        override fun accept(err: Throwable) {
            source.onError(err)
            source.onComplete()
        }
    }
}
