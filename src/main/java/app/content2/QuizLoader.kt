/*
 * Resolves the quiz model first, then combines its viewed state, access information and attempts
 * through QuizDataCombiner into one QuizData. The chain is subscribed on the IO scheduler and its
 * results are delivered on the main thread. The emitter gets one value and then completes, or gets
 * the first error raised by any step.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import com.ixletix.online.campus.data.model.ContentQuizAccess
import com.ixletix.online.campus.data.model.ContentQuizAttempts
import com.ixletix.online.campus.data.model.ContentQuizViewedState
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.data.model.QuizModel

/**
 * Emits the quiz of the course module with its viewed state, access information and the user's
 * attempts. The quiz comes from the repository's cache, else from the course's quiz list; viewed
 * state and attempts are kept in the repository's caches by quiz id.
 */
class QuizLoader(
    val repository: ContentQuizRepository,
    val courseId: Long,
    val courseModuleId: Long
) : ObservableOnSubscribe<QuizData> {

    override fun subscribe(source: ObservableEmitter<QuizData>) {
        // Only the quiz model is looked up here. The three detail calls in details run on both
        // paths, and each does its own cache check.
        val cached = repository.quizCache[courseModuleId]
        val quiz: Observable<QuizModel> = if (cached != null) Observable.just(cached)
            else Observable.create(QuizzesByCourseFetcher(repository, courseId, courseModuleId))
        // zip emits only after all three detail streams have emitted. An error in any of them
        // reaches source.onError, and then onComplete is never called.
        quiz.flatMap { model -> details(model) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<QuizData> { data -> source.onNext(data); source.onComplete() },
                Consumer<Throwable> { error -> source.onError(error) }
            )
    }

    private fun details(quiz: QuizModel): Observable<QuizData> {
        // A quiz without an id is both keyed and requested as -1.
        val quizId = quiz.id ?: -1L
        val web = repository.restApiHelper
        // doOnNext writes the cache only after a successful reply, so a failed call leaves nothing
        // cached and the next load asks again.
        val viewed: Observable<ContentQuizViewedState> = repository.viewedStateCache[quizId]?.let { Observable.just(it) }
            ?: call(web.api.getQuizViewed(quizId, "", "json", "mod_quiz_view_quiz"))
                .doOnNext { repository.viewedStateCache[quizId] = it }
        // Access information is never cached, so it is requested again on every load.
        val access: Observable<ContentQuizAccess> =
            call(web.api.getQuizAccessRules(quizId, "", "json", "mod_quiz_get_quiz_access_information"))
        // Attempts are cached per quiz on first success. Later loads reuse that list and send no
        // request while attemptCache holds it.
        val attempts: Observable<ContentQuizAttempts> = repository.attemptCache[quizId]?.let { Observable.just(it) }
            ?: call(web.api.getQuizUserAttempts(quizId, "", "all", 0, "json", "mod_quiz_get_user_attempts"))
                .doOnNext { repository.attemptCache[quizId] = it }
        return Observable.zip(viewed, access, attempts, QuizDataCombiner(quiz))
    }

    /**
     * Each detail request goes through AuthRetryRequest with the repository's session store and
     * API, as the repository's own requests do.
     */
    private fun <T> call(request: Observable<T>): Observable<T> {
        val web = repository.restApiHelper
        return Observable.create(AuthRetryRequest(request, web.sessionStore, web.api))
    }
}
