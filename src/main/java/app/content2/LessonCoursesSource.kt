/*
 * Emits the lesson whose contentId matches, taken from the lessons-by-courses response for
 * lessonId. That response comes either from a web request wrapped in AuthRetryRequest, or from the
 * LessonCache entry through CachedSingle.get. The web request runs on the io scheduler and is
 * observed on the main thread. Either way, the response is written back to lessonCache before the
 * search.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import com.ixletix.online.campus.data.model.ContentLessonResponse
import com.ixletix.online.campus.data.model.LessonCourseData

class LessonCoursesSource<T>(val cache: LessonCache, val lessonId: Long, val useCache: Boolean, val contentId: Long) : ObservableOnSubscribe<LessonCourseData> {
    override fun subscribe(observer: ObservableEmitter<LessonCourseData>) {
        val lessonsObservable: Observable<ContentLessonResponse>
        // A request is made when useCache is true, the cache is empty or lessonId has no entry.
        // The cached entry is used only when useCache is false and the key exists.
        if (useCache || cache.lessonCache.isEmpty() || !cache.lessonCache.containsKey(lessonId)) {
            val repository = cache.repository
            val request = repository.api.getLessonsByCourses(lessonId, "", "json", "mod_lesson_get_lessons_by_courses")
            lessonsObservable = Observable.create(AuthRetryRequest(request, repository.sessionStore, repository.api)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
        else {
            lessonsObservable = CachedSingle.get(lessonId, cache.lessonCache)
        }

        lessonsObservable.subscribe({ lessons ->
            cache.lessonCache.put(lessonId, lessons)
            // The first matching lesson is emitted and the emitter completes; return@subscribe
            // then leaves the lambda, so the not-found error is skipped.
            for (lesson : LessonCourseData in lessons.lessons) {
                if (lesson.contentId == contentId) {
                    observer.onNext(lesson)
                    observer.onComplete()
                    return@subscribe
                }
            }

            observer.onError(Exception("No content with id $contentId"))
            observer.onComplete()
        }, {
            observer.onError(it)
            observer.onComplete()
        })
    }
}
