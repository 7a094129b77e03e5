package app.content2

import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.GlossaryData
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the entries of one glossary found by the parent fetcher. GlossaryEntrySuccess adds the
 * glossary's intro and name and caches the response; GlossaryError passes failures on.
 */
class GlossarySource internal constructor(
    internal val parent: GlossaryForModuleFetcher<*>,
    private val data: GlossaryData
) : ObservableOnSubscribe<ContentGlossaryEntriesResponse> {

    lateinit var emitter: ObservableEmitter<ContentGlossaryEntriesResponse>

    override fun subscribe(emitter: ObservableEmitter<ContentGlossaryEntriesResponse>) {
        this.emitter = emitter
        val glossaryId = data.id
        // Same error as GlossaryForModuleFetcher when no glossary id is known.
        if (glossaryId == null) {
            emitter.onError(Throwable("Empty glossaries"))
            emitter.onComplete()
            return
        }
        GlossaryRepository.entriesForGlossary(parent.repository, glossaryId)
            .subscribe(GlossaryEntrySuccess(this, data), GlossaryError(this))
    }
}
