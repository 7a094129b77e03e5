/*
 * Forwards a failure of the second quiz-start step to the outer emitter, ending its stream.
 */
package app.content2

import io.reactivex.functions.Consumer

class QuizAttemptError(
    val parentEmitter: QuizAttemptStarter.QuizAttemptSubscriber
) : Consumer<Throwable> {

    override fun accept(err: Throwable) {
        parentEmitter.emitter.onError(err)
        parentEmitter.emitter.onComplete()
    }
}
