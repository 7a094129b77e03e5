/*
 * Handles the reply to marking a conversation as favourite: on success it flags the item and
 * reloads the list matching the current filter, otherwise it posts ERROR to flagLiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class FavouriteConversationCallback<T> (val viewModel: ConversationsViewModel, val conversationItem: ConversationItem) : Consumer<Any> {
    override fun accept(tData: Any?) {
        val list = tData as List<BaseResponse>
        val response = list.getOrNull(0)
        // Only the first response is checked; an empty list gives a null response whose error is
        // null, so it takes the success branch.
        if (response?.error.isNullOrEmpty()) {
            conversationItem.isFavourite = true
            if (viewModel.filterType == 1) {
                viewModel.loadAllConversations()
            } else {
                viewModel.loadFavouriteConversations()
            }
        } else {
            viewModel.flagLiveData.postValue(ViewModelActionState(LoadState.ERROR))
        }
    }
}
