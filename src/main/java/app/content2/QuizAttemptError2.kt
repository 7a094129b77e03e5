/*
 * Passes a failure from processAttempt to the emitter held by the QuizAttemptSuccess that started
 * the call.
 */
package app.content2

import io.reactivex.functions.Consumer

class QuizAttemptError2 constructor(private val parent: QuizAttemptSource.QuizAttemptSuccess) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        parent.emitter.onError(error)
        parent.emitter.onComplete()
    }
}
