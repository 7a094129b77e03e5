package app.content2

import io.reactivex.ObservableEmitter
import com.ixletix.online.campus.data.model.ContentQuizAttemptData

/**
 * An attempt load in progress: the fetcher that started it (its repository keeps the step in
 * attemptSteps under the fetcher's courseModuleId) and the emitter that receives the result.
 */
class QuizAttemptStep(
    val fetcher: QuizAttemptFetcher,
    val source: ObservableEmitter<ContentQuizAttemptData>
)
