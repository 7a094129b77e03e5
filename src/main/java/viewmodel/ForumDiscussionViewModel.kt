/*
 * Loads discussions for a forum id and publishes them on discussionsLiveData as LOADING, then
 * SUCCESS with the list or ERROR with empty text. pageSize is converted by toRequestType into the
 * value given to ForumDiscussionsLoader along with the forum cache. forumItem and accessInfo are
 * filled by ForumItemCallback before it triggers a load.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.ForumDataCache
import app.content2.ForumDiscussionsLoader
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.data.model.ContentForum2AccessInfoResponse
import com.ixletix.online.campus.data.model.ContentForum2Item
import com.ixletix.online.campus.utils.LoadState

class ForumDiscussionViewModel : BaseViewModel() {
    /**
     * Passed through toRequestType, so the default 5 becomes 1, as does any value outside 0..4.
     */
    var pageSize: Int = 5

    lateinit var mRestApiHelper: WebServiceRepository

    lateinit var mContentForum2RepositoryImpl: ForumDataCache

    val discussionsLiveData = MutableLiveData<ViewModelActionState<List<ContentDiscussion2Item>>>()

    var forumItem: ContentForum2Item? = null

    var accessInfo: ContentForum2AccessInfoResponse? = null

    fun loadDiscussions(forumId: Long) {

        // LOADING is posted on every call, before the loader's subscription is created.
        discussionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
        val compositeDisposable = disposables
        val rxBusPOJO = ForumDiscussionsLoader(mContentForum2RepositoryImpl, forumId, toRequestType(pageSize))

        val disposable = Observable.create(rxBusPOJO).subscribe(

                object : Consumer<Any?> {
                    override fun accept(t: Any?) {
                        when (t) {
                            // A null emission is reported as ERROR rather than as an empty
                            // SUCCESS.
                            null -> discussionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
                            else -> discussionsLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, t as List<ContentDiscussion2Item>, null, null))
                        }
                    }
                },
                object : Consumer<Any?> {
                    override fun accept(t: Any?) {
                        (t as Throwable).printStackTrace()

                        // Errors post empty text, not the throwable's message.
                        discussionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
                    }
                })
        compositeDisposable.addAll(disposable)
    }

    // Maps the selection index to the value passed to the loader: 0 -> 6, 1 -> 5, 2 -> 4, 3 -> 3, 4 -> 2, otherwise 1
    fun toRequestType(type: Int): Int = when (type) {
        0 -> 6
        1 -> 5
        2 -> 4
        3 -> 3
        4 -> 2
        else -> 1
    }

    init {
        // Provide component
        val appComponent = OnlineCampusApplication.getAppComponent()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
        // Both dependencies are set at construction, before ForumItemCallback can read the forum
        // cache.
        mContentForum2RepositoryImpl = appComponent.contentForum2RepositoryProvider.get()
    }
}
