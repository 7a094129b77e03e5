/*
 * Builds a new ConversationItem with id -1, empty names and no messages from a list of members. It
 * stores the item as the view model's conversation and publishes it as SUCCESS.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class NewConversationCallback(private val viewModel: ConversationViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val items = value as List<ConversationMemberItem>
        // Only the first member is kept, and an empty list gives no members.
        val item = ConversationItem(
            id = -1,
            name = "",
            subName = "",
            members =  if (items.isEmpty()) emptyList() else listOf(items[0]),
            messages = ArrayList()
        )
        viewModel.conversation  = item
        viewModel.conversationLiveData.value = ViewModelActionState(LoadState.SUCCESS, item)
    }
}
