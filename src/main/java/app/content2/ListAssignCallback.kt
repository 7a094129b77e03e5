/*
 * Stores each received list of recently accessed items on its owner, replacing the owner's
 * previous list.
 */
package app.content2

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.RecentlyAccessedItemResponse

class ListAssignCallback(
    val owner: RecentlyAccessedList
) : Consumer<List<RecentlyAccessedItemResponse>> {

    override fun accept(items: List<RecentlyAccessedItemResponse>) {
        owner.items = items
    }
}
