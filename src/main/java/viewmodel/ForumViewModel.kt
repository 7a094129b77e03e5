/*
 * Holds forum screen state: access info, a discussion list and a single discussion as LiveData,
 * forum and discussion ids, and two repositories fetched from the app component in init. The
 * companion's loadDiscussions requests the forum's discussions with five posts per page and sends
 * the results to DiscussionFinder and DiscussionErrorHandler.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.ForumDataCache
import app.di.DaggerAppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.data.model.ContentForum2AccessInfoResponse

class ForumViewModel : BaseViewModel() {
    var accessInfo: ContentForum2AccessInfoResponse? = null
    var hasAccess = false
    val discussionsLiveData = MutableLiveData<ViewModelActionState<List<ContentDiscussion2Item>>>()
    val discussionLiveData = MutableLiveData<ViewModelActionState<ContentDiscussion2Item>>()
    /**
     * -1 means no forum is set. loadDiscussions sends forumId without checking it, so assign
     * forumId before calling.
     */
    var forumId = -1L
    var discussionId = -1L
    var loadStarted = false
    val actionState = MutableLiveData<ViewModelActionState<Any>>()

    companion object {
        fun loadDiscussions(forum: ForumViewModel) {
            forum.disposables.addAll(
                forum.mRestApiHelper
                    .getForumDiscussions(
                        forum.forumId,
                        postsPerPage = 5
                    )
                    .subscribe(
                        DiscussionFinder<Any>(forum),
                        DiscussionErrorHandler<Any>(forum)
                    )
            )

        }
    }

    lateinit var mRestApiHelper: WebServiceRepository

    lateinit var mContentForum2Repository: ForumDataCache

    /**
     * Runs after the lateinit declarations above, so both repositories are assigned before any
     * caller can reach them.
     */
    init {
        val component = OnlineCampusApplication.getAppComponent()
        mRestApiHelper = component.restApiHelperProvider.get()
        mContentForum2Repository = component.contentForum2RepositoryProvider.get()
    }
}
