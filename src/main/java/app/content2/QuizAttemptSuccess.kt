package app.content2

import com.ixletix.online.campus.data.model.ContentQuizAttemptData

/**
 * Forwards attempt data to the outer subscriber's emitter, shared with QuizAttemptError.
 */
class QuizAttemptSuccess(
    val parentEmitter: QuizAttemptStarter.QuizAttemptSubscriber
) : ia.b_2<ContentQuizAttemptData> {

    override fun a(attemptData: ContentQuizAttemptData) {
        parentEmitter.emitter.f(attemptData)
        parentEmitter.emitter.c()
    }
}
