package viewmodel

import androidx.lifecycle.MutableLiveData
import app.messages.MoodleWebService
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import messages.AuthenticatedSource
import app.analytics.ViewModelActionState
import app.content2.CourseContentLoader
import repository.DiscussionOnSubscribe
import app.content2.ForumRepository

/**
 * Loads a discussion, its reply pages and likes. All results are set with postValue, so callbacks
 * may run on any thread.
 */
class DiscussionViewModel2: BaseViewModel() {

    var isRefreshing: Boolean = false
    var isLoadingMore: Boolean = false
    var pageToken: String? = null
    lateinit var discussionId: String
    var replyId: String? = null

    private lateinit var restApiHelper : MoodleWebService
    private lateinit var forumRepository :  ForumRepository
    private var moduleRepository : CourseContentLoader?=null

    val discussionsResult: MutableLiveData<ViewModelActionState<List<ContentDiscussionItem>>> =
        MutableLiveData<ViewModelActionState<List<ContentDiscussionItem>>>()
    val itemResult: MutableLiveData<ViewModelActionState<ContentDiscussionItem>> = MutableLiveData<ViewModelActionState<ContentDiscussionItem>>()
    val likeResult: MutableLiveData<ViewModelActionState<String>> = MutableLiveData<ViewModelActionState<String>>()

    /**
     * These defaults apply when loadDiscussions gets -1 for pageSize or flattenLimit.
     */
    var initialPageSize = 3
    var pageSize = 2

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        restApiHelper = appComponent.provideRestApiHelper()
        forumRepository = appComponent.provideContentForumRepository()
        moduleRepository = appComponent.provideContentModuleRepository()
    }

    fun loadDiscussions(
        isRefresh: Boolean, pageSize: Int, flattenLimit: Int
    ) {
        // With a page token the reply page is fetched first. Each successful page starts a
        // follow-up load.
        if (pageToken != null) {
            disposable.add(
                forumRepository.fetchReplies(discussionId, pageToken!!,true).subscribe(
                    {disc->
                        if (replyId == null || replyId!!.isEmpty()) {
                              // Without a reply id, the follow-up uses fixed page sizes 3 and 2
                              // rather than the fields above.
                              disposable.add(
                                forumRepository
                                    .fetchDiscussions(
                                        discussionId, 3, 2, isRefresh
                                    )
                                    .subscribe(
                                        ErrorFromListConsumer(this),
                                        DiscussionsErrorConsumer(this)
                                    )
                            )
                        } else {
                              disposable.add(
                                forumRepository
                                    .fetchReplies(
                                        discussionId,
                                        replyId!!,
                                        isRefresh
                                    )
                                    .subscribe(
                                        RepliesResultConsumer(this),
                                        RepliesErrorConsumer(this)
                                    )
                            )
                        }
                        // The fetched page is published at once, without waiting for the follow-up
                        // load.
                        discussionsResult.postValue(
                            ViewModelActionState(LoadState.SUCCESS, disc, null, null)
                        )
                    },
                    { throwable ->
                        throwable.printStackTrace()
                        // ERROR carries an empty message and no throwable, so observers cannot see
                        // the cause.
                        discussionsResult.postValue(
                            ViewModelActionState(LoadState.ERROR, null, "", error = null)
                        )
                    }
                )
            )
        } else {
            // Use the cached discussion unless a refresh is requested
            val cache = forumRepository.discussionCache
            // The cache is used only when it holds discussionId. Otherwise the item is loaded
            // through DiscussionOnSubscribe.
            val discussionSource: Observable<ContentDiscussionItem> =
                if (!isRefresh && !cache.isNullOrEmpty() && cache.containsKey(discussionId)) {
                    Observable.just(cache[discussionId])
                } else {
                    Observable.create(DiscussionOnSubscribe(forumRepository, discussionId))
                }
            disposable.add(
                discussionSource
                    .subscribe(
                        { discussionItem ->
                            itemResult.postValue(ViewModelActionState(LoadState.SUCCESS, discussionItem, null, null))
                            // -1 selects the defaults. For example, loadDiscussions(true, -1, -1)
                            // fetches 3 items, then 2 per page.
                            val initialPageSize =
                                if (pageSize == -1) this.initialPageSize else pageSize
                            val newPageSize = if (flattenLimit == -1) this.pageSize else flattenLimit

                            // The list is requested only after the item is published, and always
                            // without refresh.
                            disposable.add(
                                forumRepository
                                    .fetchDiscussions(
                                        discussionId, initialPageSize, newPageSize, false
                                    )
                                    .subscribe(
                                        ErrorFromItemConsumer(
                                            this,
                                            initialPageSize,
                                            newPageSize
                                        ),
                                        ErrorFromItemFinalConsumer(this)
                                    )
                            )
                        },
                        { throwable ->
                            throwable.printStackTrace()
                            itemResult.postValue(
                                ViewModelActionState(LoadState.ERROR, null, "", error = null)
                            )
                        }
                    )
            )
        }
    }

    /**
     * Shows LOADING on the list, then reloads once the like succeeds.
     */
    fun likePost(postId: String) {
        discussionsResult.postValue(ViewModelActionState(LoadState.LOADING, null, null))
        val likeRequest = restApiHelper.api.likeForumPost(postId,"","json","mod_hsuforum_like_post")
        // The request goes through AuthenticatedSource on the computation scheduler. The result is
        // handled on the main thread.
        disposable.add(
           Observable.create(AuthenticatedSource(likeRequest, restApiHelper.sessionStore, restApiHelper.api))
                .subscribeOn(Schedulers.computation())
                 .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {

                        // With isRefresh true and no page token, the cached discussion is skipped,
                        // so the new like is loaded.
                        loadDiscussions(true,-1,-1)

                    }
                    ,
                    { throwable ->
                        throwable.printStackTrace()
                        discussionsResult.postValue(
                            ViewModelActionState(LoadState.ERROR, null, "", error = null))
                    }
                )
        )

    }
}
