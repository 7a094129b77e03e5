/*
 * Holds per-id caches for glossary data: glossariesByCourse is keyed by course id and
 * entriesByGlossary by glossary id. Both are insertion-ordered LinkedHashMaps that
 * GlossariesLoader and GlossaryEntryFetcher read and fill. The companion's entriesForGlossary
 * builds the request for one glossary's entries, reading the cache or calling the remote web
 * service. It only builds the Observable and never writes to the cache itself.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.ContentGlossaryResponse
import app.analytics.AuthRetryRequest
import app.messages.WebServiceRepository
import app.ui.adapter.HtmlUtils

internal class GlossaryRepository(val remoteSource: WebServiceRepository) :
    k.c_2(4) {
    var glossariesByCourse: MutableMap<Long, ContentGlossaryResponse> = LinkedHashMap()
    var entriesByGlossary: MutableMap<Long, ContentGlossaryEntriesResponse> = LinkedHashMap()


    companion object {
        fun entriesForGlossary(repository: GlossaryRepository, glossaryId: Long): Observable<ContentGlossaryEntriesResponse> {
            val request: Observable<ContentGlossaryEntriesResponse>
            val cachedOrRemote: Any
            // Connectivity is checked before the cache, so offline calls get the
            // ErrorObservable.of request even when the entries are already cached.
            if (HtmlUtils.isConnected()) {
                val cache = repository.entriesByGlossary
                if (!cache.isNullOrEmpty() && cache.containsKey(glossaryId)) {
                    cachedOrRemote = CachedSingle.create(glossaryId, repository.entriesByGlossary)
                } else {
                    val remote = repository.remoteSource
                    // The glossary id is the only argument that varies; the others are the same on
                    // every call.
                    val entriesRequest = remote.api.getGlossaryEntries(
                        glossaryId,
                        "",
                        "ALL",
                        0,
                        100,
                        "json",
                        "mod_glossary_get_entries_by_letter"
                    )
                    val api = remote.api
                    val sessionStore = remote.sessionStore
                    val retryRequest = AuthRetryRequest(entriesRequest, sessionStore, api)
                    // Observable.create defers the work, so the remote call starts only when the
                    // caller subscribes, on the io scheduler with delivery on the main thread.
                    cachedOrRemote = Observable.create(retryRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                }
                request = cachedOrRemote as Observable<ContentGlossaryEntriesResponse>
            } else {
                request = ErrorObservable.of("No connection")
            }

            return request
        }
    }
}
