/*
 * Fetches every quiz of a course on each subscription, with no cache check first, and records them
 * in repository.quizCache keyed by course module id. It then emits the quiz for the requested
 * module. It emits an error instead when the response has no quiz list or that module is absent.
 * The request runs on the io scheduler and its result is handled on the main thread; request
 * failures reach the emitter through QuizzesErrorPropagator.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import com.ixletix.online.campus.data.model.ContentQuizResponse
import com.ixletix.online.campus.data.model.QuizModel

/**
 * Loads the quizzes of a course into the cache and emits the one for the given course module.
 */
class QuizzesByCourseFetcher(
    val repository: ContentQuizRepository,
    val courseId: Long,
    val courseModuleId: Long
) : ObservableOnSubscribe<QuizModel> {

    override fun subscribe(source: ObservableEmitter<QuizModel>) {
        val apiObservable = repository.restApiHelper.api.getQuizzesByCourses(courseId, "", "json", "mod_quiz_get_quizzes_by_courses")
        Observable.create(AuthRetryRequest(apiObservable, repository.restApiHelper.sessionStore, repository.restApiHelper.api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ContentQuizResponse> {
                override fun accept(quizData: ContentQuizResponse?) {
                    val quizzes = quizData?.quizzes
                    if (quizzes != null) {
                        // Quizzes without a course module id are skipped; the id is widened to
                        // Long to match the cache keys.
                        quizzes.forEach { quiz ->
                            quiz.courseModuleId?.let { moduleId ->
                                repository.quizCache[moduleId.toLong()] = quiz
                            }
                        }

                        // The lookup reads the whole cache, so a module stored by an earlier fetch
                        // is still found even if this response lacks it.
                        val quiz = repository.quizCache[courseModuleId]
                        if (quiz != null) {
                            source.onNext(quiz)
                        } else {
                            source.onError(Exception("No quiz data"))
                        }
                    } else {
                        source.onError(Exception("No quiz data"))
                    }
                    source.onComplete()
                }
            }, QuizzesErrorPropagator(source))
    }

    class QuizzesErrorPropagator(
        val source: ObservableEmitter<QuizModel>
    ) : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            source.onError(error)
            source.onComplete()
        }
    }
}
