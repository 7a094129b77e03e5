/*
 * Loads a forum discussion's first post and its replies, and likes posts, publishing each outcome
 * as a ViewModelActionState on LiveData. Repositories come from the application component at
 * construction. loadDiscussions picks its path by pageToken. With a token, it fetches replies and
 * then starts a second fetch handled by DiscussionItemFinder. Without one, it resolves the first
 * post from the repository's firstPosts cache or through FirstPostSource, publishes it to
 * itemResult, and then fetches the discussion list. likePost sends the like and reloads on
 * success, and every subscription is added to disposables.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.content2.CourseContentLoader
import app.content2.FirstPostSource
import app.content2.ForumRepository

class DiscussionViewModel2: BaseViewModel() {

    var isRefreshing: Boolean = false
    var isLoadingMore: Boolean = false
    /**
     * When non-null, loadDiscussions takes the replies path instead of loading the first post.
     */
    var pageToken: String? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it has to
     * be set before loadDiscussions runs.
     */
    lateinit var discussionId: String
    /**
     * Chooses the second fetch on the token path: null or empty fetches the discussion list, and
     * any other value fetches replies for this id.
     */
    var replyId: String? = null

    private lateinit var restApiHelper : WebServiceRepository
    lateinit var forumRepository :  ForumRepository
    var moduleRepository : CourseContentLoader?=null

    /**
     * Receives replies from the token path, LOADING from likePost, and errors from the token path
     * and from likes.
     */
    val discussionsResult: MutableLiveData<ViewModelActionState<List<ContentDiscussionItem>>> =
        MutableLiveData<ViewModelActionState<List<ContentDiscussionItem>>>()
    val itemResult: MutableLiveData<ViewModelActionState<ContentDiscussionItem>> = MutableLiveData<ViewModelActionState<ContentDiscussionItem>>()
    val likeResult: MutableLiveData<ViewModelActionState<String>> = MutableLiveData<ViewModelActionState<String>>()

    /**
     * Defaults used when loadDiscussions gets -1 for pageSize or flattenLimit.
     */
    var initialPageSize = 3
    var pageSize = 2
    var isLoaded = false

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        restApiHelper = appComponent.getRestApiHelper()
        forumRepository = appComponent.contentForumRepositoryProvider.get()
        moduleRepository = appComponent.courseContentLoaderProvider.get()
    }

    /**
     * The pageSize and flattenLimit arguments matter only on the first-post path; the token path
     * uses fixed sizes.
     */
    fun loadDiscussions(
        isRefresh: Boolean, pageSize: Int, flattenLimit: Int
    ) {
        if (pageToken != null) {
            disposables.add(
                forumRepository.fetchReplies(discussionId, pageToken!!,true).subscribe(
                    {disc->
                        if (replyId == null || replyId!!.isEmpty()) {
                              // The results of this nested fetch go to DiscussionItemFinder and
                              // ErrorEmitHandler, not to this lambda, and its sizes 3 and 2 ignore
                              // the arguments.
                              disposables.add(
                                forumRepository
                                    .fetchDiscussions(
                                        discussionId, 3, 2, isRefresh
                                    )
                                    .subscribe(
                                        DiscussionItemFinder<Any>(this),
                                        ErrorEmitHandler<Any>(this)
                                    )
                            )
                        } else {
                              disposables.add(
                                forumRepository
                                    .fetchReplies(
                                        discussionId,
                                        replyId!!,
                                        isRefresh
                                    )
                                    .subscribe(
                                        DiscussionItemFinder<Any>(this),
                                        ErrorEmitHandler<Any>(this)
                                    )
                            )
                        }
                        // Posted as soon as the nested fetch is started, without waiting for its
                        // result.
                        discussionsResult.postValue(
                            ViewModelActionState(LoadState.SUCCESS, disc, null, null)
                        )
                    },
                    { throwable ->
                        throwable.printStackTrace()
                        // If the first replies fetch fails, it is reported with an empty message
                        // and no exception, and the nested fetch never starts.
                        discussionsResult.postValue(
                            ViewModelActionState(LoadState.ERROR, null, "", exception = null)
                        )
                    }
                )
            )
        } else {
            // Use the cached discussion unless a refresh is requested
            val cache = forumRepository.firstPosts
            // The cache is used only when it holds discussionId. Otherwise the item is loaded
            // through FirstPostSource.
            val discussionSource: Observable<ContentDiscussionItem> =
                if (!isRefresh && !cache.isNullOrEmpty() && cache.containsKey(discussionId)) {
                    // Emits the cached item once and completes, so no network request is made.
                    Observable.just(cache[discussionId])
                } else {
                    // Used on refresh, when the cache is null or empty, or when it lacks
                    // discussionId.
                    Observable.create(FirstPostSource(forumRepository, discussionId))
                }
            disposables.add(
                discussionSource
                    .subscribe(
                        { discussionItem ->
                            itemResult.postValue(ViewModelActionState(LoadState.SUCCESS, discussionItem, null, null))
                            // Example: loadDiscussions(true, -1, -1) takes the sizes 3 and 2 from
                            // the fields, while loadDiscussions(false, 10, 5) uses 10 and 5.
                            val initialPageSize =
                                if (pageSize == -1) this.initialPageSize else pageSize
                            val newPageSize = if (flattenLimit == -1) this.pageSize else flattenLimit

                            // The list is requested only after the item is published; a refresh
                            // fetches it with the chosen sort and filter.
                            disposables.add(
                                forumRepository
                                    .fetchDiscussions(
                                        discussionId, initialPageSize, newPageSize, isRefresh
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
                            // Only itemResult gets this error, and the discussion list is never
                            // requested.
                            itemResult.postValue(
                                ViewModelActionState(LoadState.ERROR, null, "", exception = null)
                            )
                        }
                    )
            )
        }
    }

    /**
     * Posts LOADING to discussionsResult before the request is made.
     */
    fun likePost(postId: String) {
        discussionsResult.postValue(ViewModelActionState(LoadState.LOADING, null, null))
        val likeRequest = restApiHelper.api.likeForumPost(postId,"","json","mod_hsuforum_like_post")
        // The request goes through AuthRetryRequest on the computation scheduler. The result is
        // handled on the main thread.
        disposables.add(
           Observable.create(AuthRetryRequest(likeRequest, restApiHelper.sessionStore, restApiHelper.api))
                .subscribeOn(Schedulers.computation())
                 .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {

                        // After a successful like, the data is reloaded with a refresh and the
                        // default sizes. If pageToken is set, this takes the replies path rather
                        // than reloading the first post.
                        loadDiscussions(true,-1,-1)

                    }
                    ,
                    { throwable ->
                        throwable.printStackTrace()
                        // A failed like replaces the LOADING state with an ERROR that has an empty
                        // message.
                        discussionsResult.postValue(
                            ViewModelActionState(LoadState.ERROR, null, "", exception = null))
                    }
                )
        )

    }
}
