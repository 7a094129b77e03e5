/*
 * Success consumer for a forum's discussion list that also resolves the single discussion being
 * shown. It copies the forum's access info onto the view model, then posts the resolved
 * discussion, or ERROR when none is found, to discussionLiveData, and finally posts the full list
 * as SUCCESS to discussionsLiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class DiscussionLoadCallback<T> (val viewModel: ForumViewModel,
                                 val discussionId: Long,
                                 val discussionTimestamp: Long,
                                 val pageId: Long
) : Consumer<Any> {
    override fun accept(any: Any?) {
        val discussions = any as List<ContentDiscussion2Item>
        val state = LoadState.SUCCESS

        var currentDiscussion: ContentDiscussion2Item? = null
        // A discussionId of -1 skips the per-forum cache lookup; otherwise the cached list is
        // searched by timestamp, and a miss in either case falls back to getDiscussion by
        // timestamp and page.
        if (discussionId != -1L) {
            currentDiscussion = viewModel.mContentForum2Repository.discussionsByForum[discussionId]?.firstOrNull { it.discussion == discussionTimestamp }
        }
        if (currentDiscussion == null) {
            currentDiscussion = viewModel.mContentForum2Repository.getDiscussion(discussionTimestamp, pageId)
        }

        viewModel.accessInfo = viewModel.mContentForum2Repository.accessInfoByForumItem[discussionId]
        if (currentDiscussion == null) {
            viewModel.discussionLiveData.postValue(ViewModelActionState(LoadState.ERROR))
        } else {
            viewModel.discussionLiveData.postValue(ViewModelActionState(state, currentDiscussion))
        }
        viewModel.discussionsLiveData.postValue(ViewModelActionState(state, discussions))
    }

}
