/*
 * Requests a quiz attempt from ContentQuizRepository for one course module with the given password
 * and relays it to the subscriber. A response that carries an exception is turned into an error
 * whose type depends on its error code; otherwise the data is emitted. Failures of the request
 * itself are forwarded unchanged by QuizAttemptErrorAction.
 */
package app.content2

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.utils.exception.QuizAttemptException
import com.ixletix.online.campus.utils.exception.QuizPasswordException

/**
 * Emits a quiz attempt and turns the known error codes into typed exceptions.
 */
class QuizAttemptFetcher(
    val repository: ContentQuizRepository,
    val courseModuleId: Long,
    val password: String?
) : ObservableOnSubscribe<ContentQuizAttemptData> {

    override fun subscribe(source: ObservableEmitter<ContentQuizAttemptData>) {
        repository.getQuizAttempt(courseModuleId, false, password)
            .subscribe(
                QuizAttemptSuccessAction(source),
                QuizAttemptErrorAction(source)
            )
    }

    class QuizAttemptSuccessAction(
        val source: ObservableEmitter<ContentQuizAttemptData>
    ) : Consumer<ContentQuizAttemptData> {

        override fun accept(data: ContentQuizAttemptData) {
            // The branch is chosen by exception being set; errorCode only picks the error type.
            if (data.exception != null) {
                val errorCode = data.errorCode
                when {
                    // Codes are compared by exact text, so any other wording, or a null code,
                    // falls through to the plain Exception.
                    errorCode == "Please check and confirm that you do not have any unsaved work." -> {
                        source.onError(QuizAttemptException(data.errorCode ?: ""))
                    }
                    errorCode == "The password entered was incorrect" -> {
                        // The password error carries the response message, not the error code.
                        source.onError(QuizPasswordException(data.message ?: ""))
                    }
                    else -> {
                        source.onError(Exception(data.errorCode))
                    }
                }
            } else {
                source.onNext(data)
            }
            // This runs after either branch, so source.onComplete() is called once per attempt, whether
            // data or an error was passed on.
            source.onComplete()
        }
    }

    class QuizAttemptErrorAction(
        val source: ObservableEmitter<ContentQuizAttemptData>
    ) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            source.onError(e)
            source.onComplete()
        }
    }
}
