/*
 * Loads lesson access information for one lesson id and caches it in the LessonCache's
 * accessInfoCache. A cached response is used unless forceRefresh is set. Otherwise the remote web
 * service is called through AuthRetryRequest on the io scheduler, with delivery on the main
 * thread. Every success, including a cache hit, is put back into the cache before it is emitted,
 * and errors go to LessonAccessErrorHandler.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.ContentLessonAccessInfoResponse
import app.analytics.AuthRetryRequest

internal class LessonAccessInfoLoader<T>(
    val repository: LessonCache,
    val lessonId: Long,
    val forceRefresh: Boolean
) : ObservableOnSubscribe<ContentLessonAccessInfoResponse> {
    override fun subscribe(source: ObservableEmitter<ContentLessonAccessInfoResponse>) {
        val cacheHolder = repository
        val id = lessonId
        val accessInfoCache = cacheHolder.accessInfoCache
        // No connectivity check is made, so a cache miss or forced refresh while offline still
        // builds the network request, and any failure it raises reaches the emitter through the
        // error handler.
        val request: Observable<ContentLessonAccessInfoResponse> = if (!forceRefresh && !accessInfoCache.isNullOrEmpty() && accessInfoCache.containsKey(id)) {
            CachedSingle.create(id, accessInfoCache)
        } else {
            val remote = cacheHolder.repository
            val accessInfoRequest = remote.api.getLessonAccessInfo(id, "", "json", "mod_lesson_get_lesson_access_information")
            val api = remote.api
            val sessionStore = remote.sessionStore
            val retryRequest = AuthRetryRequest(accessInfoRequest, sessionStore, api)
            Observable.create(retryRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
        request.subscribe(object : Consumer<ContentLessonAccessInfoResponse> {
            override fun accept(response: ContentLessonAccessInfoResponse) {
                // A forced refresh overwrites the cached entry for this lesson id.
                repository.accessInfoCache.put(lessonId, response)
                source.onNext(response)
                source.onComplete()
            }
        }, LessonAccessInfoLoader.LessonAccessErrorHandler<T>(source))
    }

    class LessonAccessErrorHandler<T>(val source: ObservableEmitter<ContentLessonAccessInfoResponse>) :
        Consumer<Any> {
        override fun accept(value: Any) {
            val error = value as Throwable
            source.onError(error)
            source.onComplete()
        }
    }
}
