/*
 * After a conversation is removed, drops the entry with conversationId from the conversations
 * cached in the view model's ConversationsHolder and republishes the cached list. The accepted
 * argument is not read; the state comes only from the cache. It is SUCCESS with the remaining
 * conversations, or ERROR when the cache holds no list.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.utils.LoadState

class ConversationRemoveCallback<T>(private val viewModel: ConversationsViewModel, private val conversationId: Long) : Consumer<List<ConversationItem?>?> {
    override fun accept(conversations: List<ConversationItem?>?) {

            viewModel.let {
                val repository = it.mConversationsRepositoryImpl
                // Index of the last conversation with the removed id
                var index = -1
                repository.conversations?.conversations?.forEachIndexed { position, item ->
                    if (item.id == conversationId) {
                        index = position
                    }
                }
                // At most one entry is removed, at the last matching index; the itemsById entry is
                // removed only when the id was found in the list.
                if (index != -1) {
                    repository.conversations?.conversations?.removeAt(index)
                    repository.itemsById.remove(conversationId)
                }
                val response = repository.conversations
                // Example: a cached list of three items containing conversationId posts SUCCESS
                // with two; a null cached response posts ERROR.
                if (response?.conversations != null) {
                    it.conversationsLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, response.conversations, null, null))
                } else {
                    it.conversationsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, exception = null))
                }
            }
    }
}
