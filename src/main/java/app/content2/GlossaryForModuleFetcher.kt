/*
 * Resolves the entries of the glossary attached to a course module in two chained steps. First it
 * runs GlossariesLoader for the course, which serves or fills the glossariesByCourse cache. It
 * then picks the first glossary whose courseModule equals the requested module and asks
 * GlossaryRepository.entriesForGlossary for that glossary's entries. The entries response goes
 * straight to the emitter. A missing glossary or a null id yields an "Empty glossaries" error, and
 * failures in either step reach the emitter as errors.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.ContentGlossaryResponse

internal class GlossaryForModuleFetcher<T>(
    val repository: GlossaryRepository,
    val courseId: Long,
    val courseModuleId: Long
) : ObservableOnSubscribe<ContentGlossaryEntriesResponse> {
    override fun subscribe(source: ObservableEmitter<ContentGlossaryEntriesResponse>) {
        val glossaryRepository = repository
        val id = courseId
        // The loader is subscribed through Observable.create, so its cache-first and offline rules
        // apply here as well.
        val loader = GlossariesLoader<T>(glossaryRepository, id)
        Observable.create(loader).subscribe(object : Consumer<ContentGlossaryResponse> {
            override fun accept(response: ContentGlossaryResponse) {
                // The glossary that belongs to the requested course module
                val glossaryData = response.glossaries?.firstOrNull { it.courseModule == courseModuleId }
                // A matching glossary with a null id is treated the same as no match.
                val glossaryId = glossaryData?.id
                if (glossaryId != null) {
                    // Unlike GlossaryEntryFetcher, this path does not store the entries response
                    // in entriesByGlossary.
                    GlossaryRepository.entriesForGlossary(repository, glossaryId).subscribe(
                        Consumer<ContentGlossaryEntriesResponse> { entries ->
                            source.onNext(entries)
                            source.onComplete()
                        },
                        Consumer<Throwable> { error ->
                            source.onError(error)
                            source.onComplete()
                        }
                    )
                } else {
                    source.onError(Throwable("Empty glossaries"))
                    source.onComplete()
                }
            }
        }, GlossaryForModuleFetcher.GlossaryForModuleErrorHandler<T>(source))
    }

    class GlossaryForModuleErrorHandler<T>(val source: ObservableEmitter<ContentGlossaryEntriesResponse>) :
        Consumer<Any> {
        override fun accept(value: Any) {
            val error = value as Throwable
            source.onError(error)
            source.onComplete()
        }
    }
}
