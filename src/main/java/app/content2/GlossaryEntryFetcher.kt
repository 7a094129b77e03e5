/*
 * Finds a single glossary entry by id. It obtains the glossary's entries through
 * GlossaryRepository.entriesForGlossary, caches that response in entriesByGlossary, and then scans
 * the entries for a matching id. The first match is emitted and completes the emitter. When the
 * list is null or has no match, a "No entry found" exception is sent instead. Failures of the
 * entries request go to GlossaryEntryErrorHandler.
 */
package app.content2

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.GlossaryEntryData

internal class GlossaryEntryFetcher<T>(
    val repository: GlossaryRepository,
    val glossaryId: Long,
    val entryId: Long
) : ObservableOnSubscribe<GlossaryEntryData> {
    override fun subscribe(source: ObservableEmitter<GlossaryEntryData>) {
        GlossaryRepository.entriesForGlossary(repository, glossaryId).subscribe(
                object : Consumer<ContentGlossaryEntriesResponse> {
                    override fun accept(response: ContentGlossaryEntriesResponse) {
                        // The whole entries response is cached, so while connected a later lookup
                        // of another entry in this glossary can reuse it.
                        repository.entriesByGlossary.put(glossaryId, response)
                        val entries = response.entries
                        if (entries != null) {
                            for (entry in entries) {
                                if (entry.id != entryId) {
                                    continue
                                }
                                source.onNext(entry)
                                source.onComplete()
                                // Returning here skips the not-found error below, so only the
                                // first entry with the id is emitted.
                                return
                            }
                        }
                        source.onError(Exception("No entry found"))
                        source.onComplete()
                    }
                },
                GlossaryEntryFetcher.GlossaryEntryErrorHandler<T>(source)
            )
    }

    class GlossaryEntryErrorHandler<T>(val source: ObservableEmitter<GlossaryEntryData>) :
        Consumer<Any> {
        override fun accept(value: Any) {
            val error = value as Throwable
            source.onError(error)
            source.onComplete()
        }
    }
}
