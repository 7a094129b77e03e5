/*
 * Handles one page of forum discussions. It records the page passed at construction in the view
 * model's pageSize field, then posts that page's discussions list to discussionsLiveData as
 * SUCCESS.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentForumDiscussions2Response
import com.ixletix.online.campus.utils.LoadState

class DiscussionsObserver(private val viewModel: ForumDiscussionViewModel, private val page: Int) : Consumer<Any> {
  override fun accept(t: Any?) {
    val discussions: ContentForumDiscussions2Response = t as ContentForumDiscussions2Response
    // Set before posting, so observers reacting to the new list already see this page value.
    viewModel.pageSize = page
    viewModel.discussionsLiveData.postValue(
      ViewModelActionState (
        LoadState.SUCCESS,
        data = discussions.discussions,
      ))
  }
}
