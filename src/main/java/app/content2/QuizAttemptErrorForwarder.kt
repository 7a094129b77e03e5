package app.content2

class QuizAttemptErrorForwarder(
    val step: QuizAttemptStep
) : ia.b_2<Throwable> {

    /**
     * Unlike QuizAttemptCacheCleaner, this leaves the step in repository.attemptSteps.
     */
    override fun a(error: Throwable) {
        step.source.d(error)
        step.source.c()
    }
}
