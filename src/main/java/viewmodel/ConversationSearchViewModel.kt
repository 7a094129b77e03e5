/*
 * Loads the user's contacts once when created and then runs user searches, publishing every result
 * through membersState. The init block fetches cached site info, maps it to a contact list and
 * keeps that list in members; search() either replays that list for a blank query or schedules a
 * remote search on a main-thread handler. Both network paths are wrapped in AuthRetryRequest with
 * the session store and API, subscribe on the io scheduler and deliver on the main thread. Each
 * call to search cancels the previous pending runnable and search subscription, so a newer query
 * supersedes an older one.
 */
package viewmodel

import android.os.Handler
import android.os.Looper
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.messages.UserContactsMapper
import app.messages.SearchUsersMapper
import app.di.AppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.data.model.ConversationSearchContactsResponse
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NetworkException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers

class ConversationSearchViewModel : BaseViewModel() {

    private val restApiHelper = OnlineCampusApplication.getAppComponent().restApiHelperProvider.get()
    val membersState = MutableLiveData<ViewModelActionState<List<ConversationMemberItem>>>()
    /**
     * Contact list from the init load; it stays null until that load succeeds, and while it is
     * null a blank search posts nothing.
     */
    private var members: List<ConversationMemberItem>? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Subscription of the latest search, kept apart from disposables so search() and onCleared()
     * can dispose it on their own.
     */
    private var searchJob: Disposable? = null
    var query = ""

    init {
        // LOADING is posted before the contacts request so observers show progress until the first
        // SUCCESS or ERROR arrives.
        membersState.postValue(ViewModelActionState(LoadState.LOADING))
        disposables.addAll(Observable.create(AuthRetryRequest(restApiHelper.getSiteInfoCached()
                .flatMap(UserContactsMapper<SiteInfoResponse, Observable<List<ConversationMemberItem>>>(restApiHelper)), restApiHelper.sessionStore, restApiHelper.api))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // A null list is reported as ERROR and members is left unchanged.
                    if (it == null) {
                        membersState.postValue(ViewModelActionState(LoadState.ERROR))
                    } else {
                        members = it
                        membersState.postValue(ViewModelActionState(LoadState.SUCCESS, it))
                    }
                }, Consumer {
                    it.printStackTrace()
                    membersState.postValue(ViewModelActionState(LoadState.ERROR, exception = NetworkException(it)))
                }))
    }

    /**
     * searchJob is outside disposables and the handler may still hold a posted search, so both are
     * cancelled here; otherwise a delayed search could start after the view model is cleared.
     */
    override fun onCleared() {
        searchJob?.dispose()
        handler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * If [delayed] is true, the search will start after 200 milliseconds, if a new search is started
     * before this time passes, it will cancel the previous search and wait again until the [delayed] time has passed
     */
    fun search(text: String, delayed: Boolean) {
        // Cancelling the running search and any runnable not yet started keeps results of an older
        // query from overwriting those of the newer one.
        searchJob?.dispose()
        handler.removeCallbacksAndMessages(null)
        val cleanQuery = text.trim()
        // query keeps the trimmed text, so "  ann " is stored and searched as "ann".
        this.query = cleanQuery
        // Blank input restores the cached contact list instead of calling the server.
        if (cleanQuery.isEmpty()) {
            if (members != null) {
                membersState.postValue(ViewModelActionState(LoadState.SUCCESS, members!!))
            }
        } else {
            // With delayed true the runnable waits 200 ms: typing "a" then "an" within that time
            // removes the "a" runnable, so only "an" is requested.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    searchJob = Observable.create(AuthRetryRequest(restApiHelper.getSiteInfoCached()
                            .flatMap(SearchUsersMapper(restApiHelper, cleanQuery)), restApiHelper.sessionStore, restApiHelper.api))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Any?> {
                                it as ConversationSearchContactsResponse
                                // Contacts come first, then non-contacts, merged into one list for
                                // the single SUCCESS state.
                                val mergedList = arrayListOf<ConversationMemberItem>()
                                mergedList.addAll(it.contacts)
                                mergedList.addAll(it.nonContacts)
                                membersState.postValue(ViewModelActionState(LoadState.SUCCESS, mergedList))
                            }, Consumer {
                                it.printStackTrace()
                                membersState.postValue(ViewModelActionState(LoadState.ERROR, exception = NetworkException(it)))
                            })
                }
            }, if (delayed) 200L else 0L)
        }
    }
}
