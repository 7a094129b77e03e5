package app.content2

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentQuizAttemptData

/**
 * Drops the finished attempt step from the repository and passes the attempt on.
 */
class QuizAttemptCacheCleaner(
    val step: QuizAttemptStep
) : Consumer<ContentQuizAttemptData> {

    override fun accept(it: ContentQuizAttemptData) {
        // The step is removed by courseModuleId before source receives the attempt, whatever the
        // attempt holds.
        step.fetcher.repository.attemptSteps.remove(step.fetcher.courseModuleId)
        step.source.onNext(it)
        step.source.onComplete()
    }
}
