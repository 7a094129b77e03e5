/*
 * Orders ConversationItem values so that favourites come before the rest.
 */
package app.content2

import com.ixletix.online.campus.data.model.ConversationItem

internal class FavouritesFirstSorter<T> : Comparator<T> {
    /**
     * Comparator that ranks favourite conversations first.
     */
    override fun compare(first: T, second: T): Int {
        // Negation maps a favourite to false, which sorts before true; for example, a
        // non-favourite against a favourite gives compareValues(true, false) = 1.
        return compareValues(
            !(first as ConversationItem).isFavourite,
            !(second as ConversationItem).isFavourite
        )
    }
}
