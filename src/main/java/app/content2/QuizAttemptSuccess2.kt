/*
 * Forwards each ContentQuizAttemptData emitted by processAttempt to the emitter of the
 * QuizAttemptSuccess that started the call.
 */
package app.content2

import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import io.reactivex.functions.Consumer

class QuizAttemptSuccess2 constructor(private val parent: QuizAttemptSource.QuizAttemptSuccess)  : Consumer<Any> {
    override fun accept(t: Any?) {
        val response = t as ContentQuizAttemptData
        parent.emitter.onNext(response)
    }
}
