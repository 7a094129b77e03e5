/*
 * Emits the pages response for one lesson. It is either fetched through an AuthRetryRequest web
 * call on the io scheduler, with results on the main thread, or read from pagesCache through
 * CachedSingle.get. Each successful response is stored under lessonId before it is emitted and the
 * emitter completes.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import com.ixletix.online.campus.data.model.ContentLessonPagesResponse

class LessonPagesSource<T>(val cache: LessonCache, val lessonId: Long, val useCache: Boolean) : ObservableOnSubscribe<ContentLessonPagesResponse> {
    override fun subscribe(observer: ObservableEmitter<ContentLessonPagesResponse>) {
        val lessonsObservable: Observable<ContentLessonPagesResponse>
        // This makes the same choice as the courses source: fetch when useCache is true, the cache
        // is empty or lessonId is missing. The cached entry is reused only when useCache is false
        // and the key is present.
        if (useCache || cache.pagesCache.isEmpty() || !cache.pagesCache.containsKey(lessonId)) {
            val repository = cache.repository
            val request = repository.api.getLessonPages(lessonId, "", "json", "mod_lesson_get_pages")
            lessonsObservable = Observable.create(AuthRetryRequest(request, repository.sessionStore, repository.api)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
        else {
            lessonsObservable = CachedSingle.get(lessonId, cache.pagesCache)
        }

        lessonsObservable.subscribe({ lessons ->
            cache.pagesCache.put(lessonId, lessons)
            observer.onNext(lessons)
            observer.onComplete()
        }, {
            observer.onError(it)
            observer.onComplete()
        })
    }
}
