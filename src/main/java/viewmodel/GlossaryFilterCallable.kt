/*
 * Filters glossary entries with a case-insensitive substring match of searchQuery against each
 * entry's concept and emits the result as a single-item Observable. An empty query emits
 * displayList itself, and entries with a null concept never match; for example, "cell" matches
 * "Cell wall".
 */
package viewmodel

import io.reactivex.Observable
import com.ixletix.online.campus.data.model.GlossaryEntryData
import java.util.concurrent.Callable

class GlossaryFilterCallable(val searchQuery: String, val displayList: List<GlossaryEntryData>) : Callable<Observable<*>> {
    override fun call(): Observable<*> {
        return if (searchQuery.isEmpty())
            Observable.just(displayList)
        else {
            val filterList: MutableList<GlossaryEntryData> = mutableListOf()
            for (item in displayList) {
                if (item.concept?.contains(searchQuery, true) == true) {
                    filterList.add(item)
                }
            }
            Observable.just(filterList)
        }
    }
}
