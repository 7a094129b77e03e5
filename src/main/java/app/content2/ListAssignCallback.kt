package app.content2

/**
 * Stores the received list on the owner, replacing its previous items.
 */
class ListAssignCallback(
    val owner: RecentlyAccessedList
) : ia.b_2<MutableList<ContentRecentlyAccessedItems2Item>> {

    override fun a(items: MutableList<ContentRecentlyAccessedItems2Item>) {
        owner.items = items
    }
}
