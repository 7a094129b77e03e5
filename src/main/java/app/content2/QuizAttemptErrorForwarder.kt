/*
 * Passes an attempt error to the emitter held by the given QuizAttemptStep.
 */
package app.content2

import io.reactivex.functions.Consumer

class QuizAttemptErrorForwarder(
    val step: QuizAttemptStep
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        step.source.onError(error)
        step.source.onComplete()
    }
}
