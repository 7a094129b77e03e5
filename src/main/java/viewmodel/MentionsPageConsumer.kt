/*
 * For a loaded page of discussions, stores pageId into the view model's initialPageSize and
 * pageSize into its pageSize, then posts the list as SUCCESS to discussionsResult.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentDiscussionItem as DiscussionItem
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class MentionsPageConsumer(val holder: ContentViewModel.MentionsHolder, val pageId: Int, val pageSize: Int) : Consumer<List<DiscussionItem>> {
    override fun accept(t: List<DiscussionItem>) {
        holder.viewModel.initialPageSize = pageId
        holder.viewModel.pageSize = pageSize
        holder.viewModel.discussionsResult.postValue(ViewModelActionState(LoadState.SUCCESS, t, null, null))
    }
}
