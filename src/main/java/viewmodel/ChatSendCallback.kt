/*
 * Handles the result of sending a chat message. The first item of the returned list is the sent
 * message. It is added to the head of the repository's cached messages for the conversation,
 * unless the cache already holds an item with that id, and is then published as success. An empty
 * list publishes an error instead.
 */
package viewmodel

import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ConversationMessageItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ChatSendCallback<T>(private val chatViewModel: ConversationViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val data = t as List<ConversationMessageItem>
        // getOrNull(0) yields null for an empty list, which leads to the error branch instead of
        // an IndexOutOfBoundsException.
        val messageItem = data.getOrNull(0)

        if (messageItem == null) {
            chatViewModel.messagesLiveData.setValue(
                    ViewModelActionState(LoadState.ERROR, null, "", null, null))
        } else {
            // Keep the repository cache consistent
            val conversationItem = chatViewModel.mConversationsRepositoryImpl.itemsById[chatViewModel.conversationId]
            // The cache is updated only when the conversation is cached and its message list is
            // non-null; either way, success is still published.
            if (conversationItem != null) {
                val messages = conversationItem.messages
                if (messages != null) {
                    var exists = false
                    for (msg in messages) {
                        if (msg.id == messageItem.id) {
                            exists = true
                            break
                        }
                    }

                    if (!exists) {
                        // The id check above stops a message that is already cached from being
                        // added a second time; index 0 puts the new message at the head of the
                        // list.
                        messages.add(0, messageItem)
                    }
                }
            }

            chatViewModel.messagesLiveData.setValue(
                    ViewModelActionState(LoadState.SUCCESS, messageItem, null, null, null))
            AnalyticsTracker.firebaseAnalytics.logEvent("chat_message_send", AnalyticsTracker.createItemBundle())
        }
    }
}
