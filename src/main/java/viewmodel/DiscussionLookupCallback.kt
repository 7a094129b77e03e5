/*
 * Searches a discussion list for the item whose id equals the view model's pageToken and publishes
 * it to itemResult as a success. The first match wins. When nothing matches, including for an
 * empty list, an error with an empty message is published instead.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class DiscussionLookupCallback<T>(private val contentViewModel: DiscussionViewModel2) : Consumer<T>{
    override fun accept(t: T) {
        val data = t as List<ContentDiscussionItem>
        for (d in data) {
            if (d.id == contentViewModel.pageToken) {
                contentViewModel.itemResult.setValue(
                        ViewModelActionState(LoadState.SUCCESS, d, null, null, null))
                return
            }
        }

        contentViewModel.itemResult.setValue(
                ViewModelActionState(LoadState.ERROR, null, "", null, null))
    }
}
