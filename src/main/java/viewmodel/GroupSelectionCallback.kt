/*
 * Receives an AddDiscussionItem, selects its first real group on the AddDiscussionViewModel, then
 * posts SUCCESS with the item, even when it is null.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.AddDiscussionItem
import com.ixletix.online.campus.utils.LoadState

class GroupSelectionCallback(val viewModel: AddDiscussionViewModel) : Consumer<Any> {
    override fun accept(response: Any?) {
        val addDiscussionItem = response as AddDiscussionItem?

        if (addDiscussionItem != null) {
            val groupList = addDiscussionItem.groups

            if (groupList != null) {
                // Select the first group that is not the "-1" placeholder
                for ((index, item) in groupList.withIndex()) {
                    // Example: group ids ["-1", "7", "9"] set groupIndex to 1. An empty list, or
                    // one holding only "-1", leaves groupIndex unchanged.
                    if ((item).id != "-1") {
                        viewModel.groupIndex = index
                        break
                    }
                }
            }
        }

        viewModel.discussionResult.postValue(ViewModelActionState(LoadState.SUCCESS, addDiscussionItem))
    }
}
