/*
 * Searches the list for the first discussion item whose id equals the view model's pageToken and
 * posts it as SUCCESS on itemResult. When nothing matches, including on an empty list, it posts
 * ERROR with an empty message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.LoadState

class DiscussionItemFinder<T>(val viewModel: DiscussionViewModel2) : Consumer<List<ContentDiscussionItem>> {

    override fun accept(result: List<ContentDiscussionItem>) {
        for (element in result) {
            if (element.id == viewModel.pageToken) {
                viewModel.itemResult.postValue(ViewModelActionState(LoadState.SUCCESS, element, null, null))
                return
            }
        }
        viewModel.itemResult.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
