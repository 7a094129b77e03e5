/*
 * Receives a conversation response and either makes the target reload its messages or stores the
 * conversation and opens it with a forced load.
 */
package viewmodel

import com.ixletix.online.campus.data.model.ConversationItem
import io.reactivex.functions.Consumer

internal class ConversationConsumer(private val target: ConversationViewModel) : Consumer<ConversationItem> {
    override fun accept(response: ConversationItem) {
        // A null or empty error code counts as success.
        if(!response.errorCode.isNullOrEmpty()){
            target.loadMessages()
        }else{
            target.conversation = response
            target.openConversation(response.id,target.messageId, forceLoad = true)
        }
    }
}
