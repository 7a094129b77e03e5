package app.content2

import com.ixletix.online.campus.data.model.RecentlyAccessedItemResponse

/**
 * Stores the received list on the owner, replacing its previous items.
 */
class ListAssignCallback(
    val owner: RecentlyAccessedList
) : ia.b_2<List<RecentlyAccessedItemResponse>> {

    override fun a(items: List<RecentlyAccessedItemResponse>) {
        owner.items = items
    }
}
