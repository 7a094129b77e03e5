/*
 * Finishes the outer quiz-start emitter with the attempt data from the second step, emitting it
 * once and then completing.
 */
package app.content2

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentQuizAttemptData

class QuizAttemptSuccess(
    val parentEmitter: QuizAttemptStarter.QuizAttemptSubscriber
) : Consumer<ContentQuizAttemptData> {

    override fun accept(attemptData: ContentQuizAttemptData) {
        parentEmitter.emitter.onNext(attemptData)
        parentEmitter.emitter.onComplete()
    }
}
