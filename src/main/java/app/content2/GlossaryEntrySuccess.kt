/*
 * Completes a glossary fetch. It copies the intro and name from data onto the entries response,
 * caches the response in entriesByGlossary under data.id, which must be non-null, then emits it
 * and completes the GlossarySource emitter.
 */
package app.content2

import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.GlossaryData
import io.reactivex.functions.Consumer

class GlossaryEntrySuccess constructor(private val source: GlossarySource,
                                       private val data: GlossaryData) : Consumer<Any> {
    override fun accept(t: Any?) {
        val response = t as ContentGlossaryEntriesResponse
        response.intro = data.intro
        response.name = data.name
        source.parent.repository.entriesByGlossary.put(data.id!!, response)

        source.emitter.onNext(response)
        source.emitter.onComplete()
    }
}
