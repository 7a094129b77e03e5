package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.LoadState

/**
 * Publishes a discussion's replies, after storing the sort and filter they were loaded with so
 * observers reading them on SUCCESS see the new values.
 */
class ErrorFromItemConsumer(val viewModel: DiscussionViewModel2, val sort: Int, val filter: Int) :
    Consumer<List<ContentDiscussionItem>> {
    override fun accept(t: List<ContentDiscussionItem>) {
        viewModel.initialPageSize = sort
        viewModel.pageSize = filter
        viewModel.discussionsResult.postValue(ViewModelActionState(LoadState.SUCCESS, t, null, null))
    }
}
