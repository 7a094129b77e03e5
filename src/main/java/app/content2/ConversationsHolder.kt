/*
 * Keeps the repository, the current and previous conversations responses, and a map of
 * conversation items keyed by a Long id.
 */
package app.content2

import app.messages.WebServiceRepository
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.ConversationsResponse

class ConversationsHolder(val repository: WebServiceRepository) {
    var conversations: ConversationsResponse? = null
    var previousConversations: ConversationsResponse? = null
    val itemsById = mutableMapOf<Long, ConversationItem>()
}
