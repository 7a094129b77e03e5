/*
 * Publishes a conversation's member list to ConversationMembersViewModel's conversationMembers:
 * SUCCESS with the list, or a bare ERROR when the value is null.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ListNullCheckCallback<T> (val viewModel: ConversationMembersViewModel) : Consumer<Any> {
    override fun accept(tData: Any?) {
        // The nullable cast lets a null value reach the ERROR branch instead of throwing.
        val list = tData as List<ConversationMemberItem>?
        if (list == null) {
            viewModel.conversationMembers.postValue(ViewModelActionState(LoadState.ERROR))
        } else {
            viewModel.conversationMembers.postValue(ViewModelActionState(LoadState.SUCCESS, list))
        }
    }
}
