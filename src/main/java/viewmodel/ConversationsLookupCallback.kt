/*
 * Finds the view model's conversation in a fetched ConversationItem list by conversationId. If one
 * is found it fetches that conversation, otherwise it reports ERROR with a NetworkException.
 */
package viewmodel

import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.utils.exception.NetworkException
import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ConversationsLookupCallback(private val viewModel: ConversationViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val items = value as List<ConversationItem>
        // There is no break, so if several items share the id, the last one wins.
        for (item in items) {
            if (item.id == viewModel.conversationId) viewModel.conversation = item
        }
        // conversation is not reset before the loop, so a value set earlier also counts as found.
        if (viewModel.conversation == null)
            viewModel.conversationLiveData.value =
                ViewModelActionState(
                    LoadState.ERROR,
                    exception = NetworkException()
                )
        else
            viewModel.fetchConversation()
    }
}
