/*
 * Maps a ContentGlossaryResponse to an Observable of the id of the first glossary whose
 * courseModule equals the module given at construction.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.ContentGlossaryResponse
import com.ixletix.online.campus.data.model.GlossaryData

internal class GlossaryIdMapper<T, R>(val courseModuleId: Long) : Function<Any, Any?> {
    override fun apply(value: Any): Any? {
        val response = value as ContentGlossaryResponse
        val glossaries: Iterable<GlossaryData>? = response.glossaries
        var glossaryIdRequest: Observable<Long>? = null
        var data: GlossaryData? = null
        if (glossaries != null) {
            for (glossary in glossaries) {
                if (glossary.courseModule == courseModuleId) {
                    data = glossary
                    break
                }
            }
        }
        // If no glossary matches, the list is null or the match has a null id, the result is null
        // rather than an Observable.
        if (data != null) {
            val id = data.id
            if (id != null) {
                glossaryIdRequest = Observable.just(id)
            }
        }
        return glossaryIdRequest
    }


}
