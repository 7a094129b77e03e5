/*
 * Holds the state of a forum's discussion list, including forum, content and discussion ids, sort
 * order and selected group. It loads lists through ForumRepository.fetchDiscussionList into
 * discussionsLiveData. The group id sent with each request is resolved from the selected index and
 * the groups the repository keeps for contentId. sortDiscussions logs an analytics event and shows
 * LOADING first, while reloadDiscussions refreshes silently with the stored order.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import app.content2.ForumRepository
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.AddDiscussionItem
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.data.model.GroupItem
import com.ixletix.online.campus.utils.LoadState
import di.ApplicationComponent

class DiscussionViewModel : BaseViewModel() {
    var addDiscussionItem: AddDiscussionItem? = null
    private var groupItems: List<GroupItem>? = null
    lateinit var mContentForumRepositoryImpl: ForumRepository
    lateinit var mRestApiHelper: WebServiceRepository
    val discussionsLiveData = MutableLiveData<ViewModelActionState<List<ContentDiscussionItem>>>()
    var discussionId: Long = -1
    var sortOrder: Int = 0
    var groupIndex: Int = 0
    var forumId: Long = -1
    var contentId: Long = -1

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
        mContentForumRepositoryImpl = appComponent.contentForumRepositoryProvider.get()
    }

    fun sortDiscussions(sortBy: Int) {
        AnalyticsTracker.firebaseAnalytics.logEvent(
            "hsuforum_discussions_sort_by_changed",
            AnalyticsTracker.createItemBundle()
        )
        discussionsLiveData.postValue(ViewModelActionState(LoadState.LOADING))
        disposables.addAll(mContentForumRepositoryImpl.fetchDiscussionList(forumId, contentId, sortBy, 
            getGroupId(groupIndex), true)
            .subscribe(
                {
                    // The new order is stored only on success, so after a failed sort, reloads
                    // keep using the previous order.
                    sortOrder = sortBy
                    discussionsLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, it))
                },
                {
                    it.printStackTrace()
                    // The error state carries an empty message, so observers must supply their own
                    // text.
                    discussionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
                }
            ))
    }

    // Loaded from the repository on first use and kept afterwards
    fun getGroupItems() = groupItems ?: run {
        // A missing map entry leaves groupItems null, so the lookup is repeated on each call until
        // the repository has groups.
        groupItems = mContentForumRepositoryImpl.groupsByForum[contentId]
        groupItems
    }

    fun getGroupId(groupIndex: Int): String {
        // Example: with groups [A, B], index 1 gives B's id. Index 5, or no groups at all, gives
        // "".
        return getGroupItems()?.let { groupItems ->
            groupItems.getOrNull(groupIndex)?.id ?: ""
        } ?: ""
    }

    fun reloadDiscussions() {
        // Unlike sortDiscussions, no LOADING is posted, so the current list stays visible while
        // reloading.
        disposables.addAll(mContentForumRepositoryImpl.fetchDiscussionList(forumId, contentId, sortOrder, 
            getGroupId(groupIndex),true)
            .subscribe({
                discussionsLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, it))
            },
            { it ->
                it.printStackTrace()
                discussionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
            }))
    }
}
