/*
 * Posts a new forum discussion or a reply, optionally after uploading attachments into a draft
 * area, and reports the outcome through submitResult. uploadAttachments uploads files one at a
 * time, recursing with the item id each upload returns, and calls submit once the index passes the
 * end of the list. submit chooses the new-discussion or reply endpoint by postMode, wraps the call
 * in an AuthRetryRequest, runs it on the IO scheduler and delivers results on the main thread.
 * Callers set parentId, postMode, subscribe and pinned before calling, and every subscription is
 * added to disposables.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.content2.ForumDataCache
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.ContentForum2Item
import com.ixletix.online.campus.data.model.ContentForumAddDiscussion2Response
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ForumDiscussionViewModel2 : BaseViewModel() {
    lateinit var mRestApiHelper: WebServiceRepository
    lateinit var forumRepository: ForumDataCache
    /**
     * Holds SUCCESS with data true, or ERROR with the server message, an upload error or an empty
     * string.
     */
    val submitResult = MutableLiveData<ViewModelActionState<Boolean>>()
    /**
     * Filled by ForumInfoConsumer with the loaded forum as SUCCESS.
     */
    var forumInfo = MutableLiveData<ViewModelActionState<ContentForum2Item>>()
    /**
     * Sent as 1 or 0 only in a new-discussion request; replies ignore both flags.
     */
    var subscribe = true
    var pinned = false
    /**
     * First argument of both endpoints; stays -1 until a caller sets it.
     */
    var parentId = -1L

    /**
     * Any value other than 0 takes the reply path.
     */
    var postMode = 0 //0 = new discussion, 1 reply to discussion


    /**
     * Both limits stay -1 until ForumInfoConsumer copies them from a loaded forum.
     */
    var maxAttachments = -1
    var maxBytes = -1L

    /**
     * Both lateinit fields are assigned here from the application's component, so they are ready
     * before any method runs.
     */
    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
        forumRepository = appComponent.forumDataCacheProvider.get()
    }

    fun submit(subject: String, message: String, draftItemId: Long) {
        if (postMode == 0) {
            disposables.addAll(
                Observable.create(
                    AuthRetryRequest(
                        mRestApiHelper.api.addForumDiscussionWithOptions(parentId, subject, message, draftItemId, if(subscribe) 1 else 0, if(pinned) 1 else 0, "attachmentsid","discussionsubscribe","discussionpinned","","json", "mod_forum_add_discussion"),
                        mRestApiHelper.sessionStore,
                        mRestApiHelper.api
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            val response = result as ContentForumAddDiscussion2Response
                            // A delivered response with an error code is still a failure; a
                            // missing message becomes an empty string.
                            if (response.errorCode != null) {
                                submitResult.setValue(
                                    ViewModelActionState(
                                        LoadState.ERROR,
                                        data = null,
                                        message = response.message ?: "",
                                        exception = null
                                    )
                                )
                            } else {
                                submitResult.setValue(ViewModelActionState(LoadState.SUCCESS, data = true, message = null, contentType = null))
                            }
                        }, { error ->
                            error.printStackTrace()
                            // Transport or parsing failures are logged and reported with an empty
                            // message, unlike server errors above.
                            submitResult.setValue(ViewModelActionState(LoadState.ERROR, data = null, message = "", exception = null))
                        })
            )
        } else {
            //reply to post
            disposables.addAll(
                Observable.create(
                    AuthRetryRequest(
                        mRestApiHelper.api.replyToForumPost(parentId, subject, message, draftItemId, "attachmentsid","","json", "mod_forum_add_discussion_post"),
                        mRestApiHelper.sessionStore,
                        mRestApiHelper.api
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            // As for a new discussion, an error code without a transport error is
                            // a failure.
                            if (result.errorCode != null) {
                                submitResult.setValue(ViewModelActionState(LoadState.ERROR, data = null, message = result.message ?: "", exception = null))
                            } else {
                                submitResult.setValue(ViewModelActionState(LoadState.SUCCESS, data = true, message = null, contentType = null))
                            }
                        }, { error ->
                            error.printStackTrace()
                            submitResult.setValue(ViewModelActionState(LoadState.ERROR, data = null, message = "", exception = null))
                        })
            )
        }
    }

    /**
     * Example with two files: index 0 uploads files[0] to draftItemId and gets item id X, index 1
     * uploads files[1] to X and gets Y, index 2 equals the size, so submit runs with Y. An empty
     * list submits at once with the given draftItemId.
     */
    fun uploadAttachments(subject: String, message: String, files: List<ContentFileItem>, index: Int, draftItemId: Long) {
        if (index >= files.size) {
            //all files uploaded, submit discussion
            submit(subject,message,draftItemId)
            return
        }
        // Unlike submit, no schedulers are applied here, so threading comes from whatever
        // uploadDraftFile returns.
        disposables.addAll(
            mRestApiHelper.uploadDraftFile(files[index], draftItemId)
                .subscribe(
                    { result ->
                        val intermediate = result.getOrNull(0)
                        // Only the first result entry is read; an empty result yields a null id
                        // and ends the chain with an error.
                        val itemId = intermediate?.itemId
                        if(itemId != null) {
                            // the item id returned by this upload is used for the next file
                            uploadAttachments(subject,message,files, index+1, itemId.toLong())
                        }else{
                            // The same first entry is read again for its error text, which may be
                            // null, so the ERROR message may be null.
                            val intermediate2 = result.getOrNull(0)
                            submitResult.setValue(ViewModelActionState(LoadState.ERROR, data = null, message = intermediate2?.error, exception = null))
                        }
                    }, { error ->
                        error.printStackTrace()
                        // A failed upload stops the chain; later files are not uploaded and submit
                        // is never called.
                        submitResult.setValue(ViewModelActionState(LoadState.ERROR, data = null, message = "", exception = null))
                    })
        )
    }
}
