package app.content2

/**
 * Error counterpart of QuizAttemptSuccess, reporting to the same outer subscriber's emitter.
 */
class QuizAttemptError(
    val parentEmitter: QuizAttemptStarter.QuizAttemptSubscriber
) : ia.b_2<Throwable> {

    override fun a(err: Throwable) {
        parentEmitter.emitter.d(err)
        parentEmitter.emitter.c()
    }
}
