/*
 * Picks the first discussion in the response whose discussion field equals the view model's
 * discussionId, read when the response arrives. It posts that discussion as SUCCESS to
 * discussionLiveData, or posts ERROR with an empty message if none matches.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.data.model.ContentForumDiscussions2Response
import com.ixletix.online.campus.utils.LoadState

internal class DiscussionFinder<T>(private val viewModel: ForumViewModel) : Consumer<ContentForumDiscussions2Response> {
    override fun accept(res: ContentForumDiscussions2Response) {
        val discussion = res.discussions.firstOrNull { discussionItem: ContentDiscussion2Item -> discussionItem.discussion == viewModel.discussionId }
        if (discussion == null)
            viewModel.discussionLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", null, null))
        else
            viewModel.discussionLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, discussion, null, null))
    }
}
