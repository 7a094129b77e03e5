package app.content2

import com.ixletix.online.campus.data.model.ConversationsResponse

internal object ConversationsOrderMapper : ia.d_2<Any, Any> {
    override fun a(value: Any): Any {
        val response = value as ConversationsResponse
        val conversations = response.conversations
        // Null or single-item lists are left alone; the same response object is always returned.
        if (conversations != null && conversations.size > 1) {
            conversations.sortWith(FavouritesFirstSorter())
        }
        return response
    }
}
