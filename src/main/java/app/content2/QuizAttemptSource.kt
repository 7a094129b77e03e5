/*
 * Produces a quiz attempt's data in two chained steps. On subscribe it runs QuizAnswerSource on
 * the computation scheduler. Once that source emits on the main thread, QuizAttemptSuccess calls
 * repository.processAttempt(courseId, false, attemptMode). QuizAttemptSuccess2 and
 * QuizAttemptError2 receive the result through that QuizAttemptSuccess instance and share its
 * emitter.
 */
package app.content2

import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class QuizAttemptSource constructor(
    private val repository: ContentQuizRepository,
    private val courseId: Long,
    private val quizId: String?,
    private val attemptId: String,
    private val attemptMode: String?
) : ObservableOnSubscribe<ContentQuizAttemptData> {

    override fun subscribe(emitter: ObservableEmitter<ContentQuizAttemptData>) {
        Observable.create(
            QuizAnswerSource(repository, quizId, attemptId, courseId)
        ).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuizAttemptSuccess(emitter), QuizAttemptFetchError(emitter))
    }

    /**
     * The emitter is public so the second-step consumers can reach it; each emission from
     * QuizAnswerSource starts another processAttempt call.
     */
    inner class QuizAttemptSuccess(val emitter: ObservableEmitter<ContentQuizAttemptData>) : Consumer<Any> {
        override fun accept(t: Any?) {
            val response = t as String
            repository.processAttempt(courseId, false, attemptMode)
                .subscribe(QuizAttemptSuccess2(this), QuizAttemptError2(this))
        }
    }


    /**
     * Handles failures of the first step only; failures of the second step go through
     * QuizAttemptError2.
     */
    class QuizAttemptFetchError constructor(private val emitter: ObservableEmitter<ContentQuizAttemptData>) : Consumer<Throwable> {
        override fun accept(response: Throwable?) {
            emitter.onError(response!!)
            emitter.onComplete()
        }
    }

}
