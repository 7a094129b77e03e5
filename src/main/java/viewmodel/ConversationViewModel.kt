/*
 * Drives a single conversation screen, keeping the opened ids, the draft text and the found
 * conversation, and publishing states to three LiveData objects. openConversation picks a path.
 * With no conversation id it looks the conversation up from site info and the member id. Otherwise
 * it scans the cached conversations and then calls fetchConversation or loadConversations.
 * fetchConversation marks messages read, posts the item and arms a five-second refresh on a
 * main-looper Handler. Every subscription goes into disposables, which onCleared disposes along
 * with any pending Handler callback.
 */
package viewmodel

import io.reactivex.Observable
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.os.Handler
import android.os.Looper
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.content2.ConversationItemFetcher
import app.content2.ConversationsHolder
import app.content2.ConversationsLoader
import app.content2.ConversationsSource
import app.messages.MarkAllReadMapper
import app.messages.ConversationBetweenUsersMapper
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.data.model.ConversationMessageItem
import com.ixletix.online.campus.utils.LoadState
import di.ApplicationComponent

class ConversationViewModel : BaseViewModel() {
    /**
     * Bound to the main looper, so the delayed refresh runs on the UI thread; scheduleRefresh and
     * onCleared share it.
     */
    val handler = Handler(Looper.getMainLooper())
    lateinit var mRestApiHelper: WebServiceRepository
    /**
     * Together with messageId, -1 marks that no conversation has been opened yet, which
     * openConversation checks before doing anything.
     */
    var conversationId: Long = -1L
    var messageId: Long = -1L
    var searchTitle: String = ""
    var conversation: ConversationItem? = null
    // The unsent draft, kept across configuration changes
    var messageText: String = ""
    lateinit var mConversationsRepositoryImpl: ConversationsHolder
    val conversationLiveData = MutableLiveData<ViewModelActionState<ConversationItem>>()
    val messagesLiveData = MutableLiveData<ViewModelActionState<ConversationMessageItem>>()
    val sendResultLiveData = MutableLiveData<ViewModelActionState<Boolean>>()

    /**
     * Dependencies come from the application component at construction, so the lateinit fields are
     * set before any method can run.
     */
    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        mConversationsRepositoryImpl = appComponent.conversationsRepositoryProvider.get()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
    }

    fun loadMessages() {
        // messageId, not conversationId, is the argument here; results go to
        // NewConversationCallback and errors to ConversationErrorCallback.
        disposables.addAll(mRestApiHelper.getConversationMembers(messageId)
            .subscribe(NewConversationCallback(this), ConversationErrorCallback(this)))
    }

    fun loadConversations() {
        val source = Observable.create(ConversationsLoader<Any>(mConversationsRepositoryImpl, false))
        disposables.addAll(source
           .subscribe(ConversationsLookupCallback(this), ConversationErrorCallback(this)))
    }

    // Replaces any pending callback with a new one due in five seconds
    fun scheduleRefresh() {
        // A null token clears every callback and message, so at most one refresh is pending: two
        // calls 2 s apart leave one run, 5000 ms after the second.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(ConversationResetRunnable(this), 5000)
    }

    fun openConversation(conversationId: Long, messageId: Long, forceLoad: Boolean) {
        // Example: a first call with (12, 34, false) proceeds because both ids are -1, while a
        // later (56, 78, false) is ignored because the ids are now 12 and 34. Passing forceLoad =
        // true skips this check.
        if ((this.conversationId == -1L && this.messageId == -1L) || forceLoad) {
            this.conversationId = conversationId
            this.messageId = messageId
            // LOADING is posted before the branch, so both lookup paths start from the same UI
            // state.
            conversationLiveData.postValue(ViewModelActionState(LoadState.LOADING))
            // With no conversation id, site info is chained with the lookup of the conversation
            // between the user and the member, wrapped in AuthRetryRequest, and the results go to the
            // lookup callbacks.
            if (this.conversationId == -1L) {
                val observable = mRestApiHelper.getSiteInfo().flatMap(
                    ConversationBetweenUsersMapper<SiteInfoResponse, Observable<ConversationItem>>(mRestApiHelper, messageId))
                // The request runs on the io scheduler and its callbacks are delivered on the main
                // thread.
                disposables.addAll(Observable.create(AuthRetryRequest(observable, mRestApiHelper.sessionStore, mRestApiHelper.api))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ConversationConsumer(this), ConversationLookupErrorCallback(this)))
            } else {
                val conversationsSource = Observable.create(ConversationsSource<Any>(mConversationsRepositoryImpl, false))
                disposables.addAll(conversationsSource
                    .subscribe({
                    // The last matching conversation wins
                    for (conversation in it) {
                        // conversationId here is the parameter, which equals the field just
                        // assigned above.
                        if (conversation.id.equals(conversationId)) {
                            this@ConversationViewModel.conversation = conversation
                        }
                    }
                    // A cached match leads straight to fetchConversation, while a miss falls back
                    // to loading the conversation list.
                    if (this@ConversationViewModel.conversation == null) {
                        loadConversations()
                    } else {
                        fetchConversation()
                    }
                }, {
                    // A failed cache read makes the same choice, based on whatever conversation
                    // already holds from an earlier call.
                    it.printStackTrace()
                    if ((this@ConversationViewModel.conversation == null)) {
                        loadConversations()
                    } else {
                        fetchConversation()
                    }
                }))
            }
        }
    }

    fun fetchConversation(markRead: Boolean = true) {
        disposables.addAll(Observable.create(
            ConversationItemFetcher<Any>(mConversationsRepositoryImpl, conversationId))
            .subscribe({ item ->
                if (markRead) {
                    // The mark-read request is not awaited: its result and errors go to the
                    // ignorer callbacks, and it lives in the same disposables, so onCleared
                    // cancels it.
                    val observable = mRestApiHelper.getSiteInfo().flatMap(
                        MarkAllReadMapper(mRestApiHelper, conversationId))
                    disposables.addAll(Observable.create(AuthRetryRequest(observable, mRestApiHelper.sessionStore, mRestApiHelper.api))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ResponseIgnorer, ThrowableIgnorer2))
                }
                // SUCCESS is posted as soon as the item is read, before the mark-read request
                // completes.
                conversationLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, item))
                scheduleRefresh()
            }, {
                it.printStackTrace()
                // The throwable travels as the fifth constructor argument, with no data or
                // message.
                conversationLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, null, it))
                // A refresh is scheduled after failures too, so the five-second cycle continues
                // after an error.
                scheduleRefresh()
        }))
    }

    override fun onCleared() {
        disposables.dispose()
        // Removing callbacks stops a pending refresh runnable from touching the cleared model.
        handler.removeCallbacksAndMessages(null)
    }
}
