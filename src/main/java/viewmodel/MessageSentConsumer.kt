/*
 * Handles the reply to sending a chat message. An empty list, or a first item that has an
 * errorMessage, posts ERROR with that message, which is null for an empty list. On success the
 * view model and its current conversation take the returned conversationId, and the message is
 * rebuilt and appended. The conversation is then put at the front of the repository's cached list
 * and into itemsById; after that the message is posted, a refresh is scheduled and an analytics
 * event is logged.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ConversationMessageByUserIdResponse
import com.ixletix.online.campus.data.model.ConversationMessageItem
import com.ixletix.online.campus.utils.LoadState
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState

class MessageSentConsumer(val chatViewModel: ConversationViewModel, val messageText: String) : Consumer<List<ConversationMessageByUserIdResponse?>> {
    override fun accept(response: List<ConversationMessageByUserIdResponse?>) {
        val responseItem = response.getOrNull(0)
        if (responseItem != null && responseItem.errorMessage == null) {
            chatViewModel.conversationId = responseItem.conversationId
            chatViewModel.conversation?.id = chatViewModel.conversationId
            // The text comes from the caller, while the id, sender and time come from the
            // response.
            val messageItem = ConversationMessageItem(responseItem.msgId, responseItem.userIdFrom, messageText,
                    responseItem.timeCreated)
            chatViewModel.conversation?.messages?.add(messageItem)
            val conversation = chatViewModel.conversation
            if (conversation != null) {
                val repository = chatViewModel.mConversationsRepositoryImpl
                repository.conversations?.conversations?.add(0, conversation)
                repository.itemsById.put(conversation.id, conversation)
            }
            chatViewModel.messagesLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, messageItem, null, null))
            chatViewModel.scheduleRefresh()
            AnalyticsTracker.firebaseAnalytics.logEvent("chat_message_send", AnalyticsTracker.createItemBundle())
        } else {
            chatViewModel.messagesLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, responseItem?.errorMessage, exception = null))
        }
    }
}
