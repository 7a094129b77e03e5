/*
 * Loads the glossaries of a course for an emitter, checking the glossariesByCourse cache first so
 * that a cached course is served even without a connection. A connection is required only on a
 * cache miss; the fetch then goes to the web service, wrapped in AuthRetryRequest. With no
 * connection the request comes from ErrorObservable.of. Each successful response is written back
 * into the cache under the course id before it is emitted, and errors go to
 * GlossariesErrorHandler.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.ContentGlossaryResponse
import app.analytics.AuthRetryRequest
import app.ui.adapter.HtmlUtils

internal class GlossariesLoader<T>(
    val repository: GlossaryRepository,
    val courseId: Long
) : ObservableOnSubscribe<ContentGlossaryResponse> {
    override fun subscribe(source: ObservableEmitter<ContentGlossaryResponse>) {
        val glossaryRepository = repository
        val id = courseId
        val cache = glossaryRepository.glossariesByCourse
        // The cache lookup comes before the connectivity check, the reverse of the entries lookup
        // in GlossaryRepository.
        val request: Observable<ContentGlossaryResponse> = if (!cache.isNullOrEmpty() && cache.containsKey(id)) {
            CachedSingle.create(id, glossaryRepository.glossariesByCourse)
        } else if (HtmlUtils.isConnected()) {
            val remote = glossaryRepository.remoteSource
            val glossariesRequest = remote.api.getGlossariesByCourses(id, "", "json", "mod_glossary_get_glossaries_by_courses")
            val api = remote.api
            val sessionStore = remote.sessionStore
            val retryRequest = AuthRetryRequest(glossariesRequest, sessionStore, api)
            // The io scheduler runs the request, and results arrive on the main thread.
            Observable.create(retryRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else {
            ErrorObservable.of("No connection")
        }
        request.subscribe(object : Consumer<ContentGlossaryResponse> {
            override fun accept(response: ContentGlossaryResponse) {
                // The cache write also happens on cache hits, under the same course id.
                repository.glossariesByCourse.put(courseId, response)
                source.onNext(response)
                source.onComplete()
            }
        }, GlossariesLoader.GlossariesErrorHandler<T>(source))
    }

    class GlossariesErrorHandler<T>(val source: ObservableEmitter<ContentGlossaryResponse>) :
        Consumer<Any> {
        override fun accept(value: Any) {
            val error = value as Throwable
            source.onError(error)
            source.onComplete()
        }
    }
}
