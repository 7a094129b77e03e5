/*
 * Sorts a ConversationsResponse's conversation list in place with FavouritesFirstSorter and
 * returns the same response object; a null list, or one with zero or one items, is left as it is.
 */
package app.content2

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.ConversationsResponse

internal object ConversationsOrderMapper : Function<Any, Any> {
    override fun apply(value: Any): Any {
        val response = value as ConversationsResponse
        val conversations = response.conversations
        if (conversations != null && conversations.size > 1) {
            conversations.sortWith(FavouritesFirstSorter())
        }
        return response
    }
}
