/*
 * Returns every school for a null or empty query. Otherwise it returns the schools whose name or
 * URL contains the query, ignoring case; a null URL never matches.
 */
package viewmodel

import com.ixletix.online.campus.data.model.SchoolItem
import java.util.concurrent.Callable

internal class SchoolSearchCallable(private val query: String?, private val items: List<SchoolItem>) : Callable<Any?> {

    override fun call(): Any? {
        if (query == null || query.isEmpty()) {
            return items
        }
        val list = items.filter {
            it.name.contains(query, true)
                    ||
                    it.url?.contains(query, true) == true

        }
        return list
    }
}
