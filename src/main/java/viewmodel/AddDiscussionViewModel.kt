/*
 * Posts a forum discussion, or saves a post draft, after optionally uploading attachments.
 * loadDiscussions fills discussionResult, and in mode 0 addDiscussion reads that group list by
 * groupIndex, so in that mode the group data should have arrived before posting. uploadFiles sends
 * the files one at a time, passes each returned itemId on as the next discussionId, and finally
 * passes the last one into addDiscussion. Both posting branches wrap the API call in
 * AuthRetryRequest, subscribe on the io scheduler, observe on the main thread and report through
 * postResult via postedConsumer. The caller sets mode, forumId, groupIndex and itemId before these
 * calls.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.AddDiscussionItem
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.ForumMentionItem
import com.ixletix.online.campus.data.model.UploadFileData
import com.ixletix.online.campus.utils.LoadState
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.content2.ForumRepository

class AddDiscussionViewModel : BaseViewModel() {

    lateinit var restApiHelper: WebServiceRepository
    lateinit var contentForumRepository: ForumRepository
    /**
     * Loaded group data for the form; in mode 1 it gets SUCCESS with null data, because no groups
     * are fetched.
     */
    val discussionResult = MutableLiveData<ViewModelActionState<AddDiscussionItem>>()
    /**
     * SUCCESS with true once the post or draft is accepted, otherwise ERROR with a message.
     */
    val postResult = MutableLiveData<ViewModelActionState<Boolean>>()

    /**
     * Handles a posted discussion or reply. A response that carries an errorCode still arrives on
     * the success path, so it is turned into ERROR here. A null message becomes "".
     */
    private val postedConsumer = Consumer<BaseResponse> {
        if (it.errorCode != null) {
            postResult.postValue(ViewModelActionState(LoadState.ERROR, null, it.message
                    ?: "", exception = null))
        } else {
            postResult.postValue(ViewModelActionState(LoadState.SUCCESS, true, null, null))
        }
    }
    val mentions = ArrayList<ForumMentionItem>()

    var forumId = ""
    var groupIndex = 0
    /**
     * 0 posts a new discussion with a group and 1 skips the group fetch. Any other value,
     * including the default -1, fetches in loadDiscussions and saves a post draft in
     * addDiscussion.
     */
    var mode = -1
    /**
     * Passed to fetchAddDiscussion as the item to load.
     */
    var itemId = -1L

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        restApiHelper = appComponent.restApiHelperProvider.get()
        contentForumRepository = appComponent.contentForumRepositoryProvider.get()
    }

    fun loadDiscussions() {
        if (mode == 1) {
            discussionResult.postValue(ViewModelActionState(LoadState.SUCCESS, null, null, null))
        } else {
                    disposables.add(
                            contentForumRepository.fetchAddDiscussion(itemId, false)
                                    .subscribe(GroupSelectionCallback(this), ErrorLogCallback2(this))
                    )
        }
    }

    fun addDiscussion(subjectText: String, messageText: String, discussionId: Long) {
        if (mode == 0) {
            // Falls back to "-1" when nothing is loaded or the index is out of range; for example,
            // groupIndex 2 with two groups makes getOrNull return null, so "-1" is sent.
            val groupId = discussionResult.value?.data?.groups?.getOrNull(groupIndex)?.id ?: "-1"
            // A zero id is sent as 1 with the following flag set to 0
            val observable = restApiHelper.api.addForumDiscussion(this.forumId, subjectText, messageText,
                    if (discussionId == 0L) 1 else discussionId,
                    if (discussionId == 0L) 0 else 1,
                    groupId,
                    "",
                    "json",
                    "mod_hsuforum_add_discussion")

            disposables.addAll(
                    Observable.create(AuthRetryRequest(observable, restApiHelper.sessionStore, restApiHelper.api))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(postedConsumer, Consumer<Throwable> {
                                // Transport failures carry the throwable's message, which may be
                                // null, unlike the empty-string fallback in postedConsumer.
                                it.printStackTrace()
                                postResult.postValue(ViewModelActionState(LoadState.ERROR, null, it.message, exception = null))
                            })
            )
        } else {
            // Draft branch: it uses the same id rule as the discussion branch but sends no group
            // id.
            val observable = restApiHelper.api.saveForumPostDraft(
                    forumId,
                    subjectText,
                    messageText,
                    if (discussionId == 0L) 1 else discussionId,
                    if (discussionId == 0L) 0 else 1,
                    "",
                    "json",
                    "mod_hsuforum_add_discussion_post")

            disposables.addAll(
                    Observable.create(AuthRetryRequest(observable, restApiHelper.sessionStore, restApiHelper.api))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(postedConsumer,
                                    Consumer<Throwable> {
                                        it.printStackTrace()
                                        postResult.postValue(ViewModelActionState(LoadState.ERROR, null, it.message, exception = null))
                                    })
            )
        }
    }

    /**
     * Recurses from each upload's success callback, so the uploads run strictly one after another.
     * Example with two files and discussionId 0: file 0 is uploaded with 0, and its response
     * itemId, say 55, is used to upload file 1. That second response's itemId then becomes the
     * discussionId for addDiscussion. An empty list posts straight away with the given id.
     */
    fun uploadFiles(subjectText: String, messageText: String, files: List<ContentFileItem>, index: Int, discussionId: Long) {
        if (index >= files.size) {
            addDiscussion(subjectText, messageText, discussionId)
            return
        }

        disposables.addAll(
            restApiHelper.uploadDraftFile(files[index], discussionId)
                .subscribe(Consumer<List<UploadFileData?>> { result ->
                    val uploadData = result.getOrNull(0)
                    // A missing first result or a null itemId stops the chain with ERROR, carrying
                    // that result's error text.
                    if (uploadData?.itemId != null) {
                        uploadFiles(subjectText, messageText, files, index + 1, uploadData.itemId!!.toLong())
                    } else {
                        postResult.postValue(
                            ViewModelActionState(
                                LoadState.ERROR,
                                null,
                                result.getOrNull(0)?.error,
                                exception = null
                            )
                        )
                    }
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    // A failed upload reports an empty message rather than the throwable's
                    // message.
                    val errorMessage = ""
                    postResult.postValue(
                        ViewModelActionState(
                            LoadState.ERROR,
                            null,
                            errorMessage,
                            exception = null
                        )
                    )
                })
        )
    }
}
