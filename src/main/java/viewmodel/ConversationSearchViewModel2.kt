/*
 * Runs conversation message searches with a short debounce and publishes LOADING, SUCCESS or ERROR
 * on searchResults. Each call to search cancels the request and any pending delayed start from the
 * previous call, so only the latest query can deliver results. The request fetches cached site
 * info, maps it to a message search for the query, and is wrapped in AuthRetryRequest together
 * with the session store and the API.
 */
package viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.messages.SearchMessagesMapper
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationSearchMemberItem
import com.ixletix.online.campus.data.model.ConversationSearchMessagesResponse
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NetworkException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConversationSearchViewModel2 : BaseViewModel() {

    val searchResults = MutableLiveData<ViewModelActionState<List<ConversationSearchMemberItem>>>()

    /**
     * Holds only the in-flight search. It is disposed on each new search and in onCleared.
     */
    var searchDisposable: Disposable? = null

    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Holds the last trimmed query, and is set even when that query is empty.
     */
    var searchQuery = ""

    lateinit var mRestApiHelper: WebServiceRepository

    init {
        mRestApiHelper = OnlineCampusApplication.getAppComponent().getRestApiHelper()
    }

    /**
     * Removing the handler's callbacks stops a delayed search from starting after the view model
     * is cleared.
     */
    override fun onCleared() {
        searchDisposable?.dispose()
        handler.removeCallbacksAndMessages(null)
        disposables.dispose()
    }

    fun search(search: String, isUserTyping: Boolean) {

        searchDisposable?.dispose()
        handler.removeCallbacksAndMessages(null)

        val trimmedQuery = search.trim().also {
            searchQuery = it
        }

        // Blank or whitespace-only input publishes an empty SUCCESS list without sending any
        // request.
        if (trimmedQuery.isEmpty()) {
            searchResults.postValue(ViewModelActionState(LoadState.SUCCESS, emptyList(), null, null))
            return
        }

        searchResults.postValue(ViewModelActionState(LoadState.LOADING, null, null))

        // While the user is typing, the search waits 200 ms, so another keystroke in that window
        // replaces it. Other calls start after 0 ms.
        handler.postDelayed({
            searchDisposable = Observable.create(
                AuthRetryRequest(
                    mRestApiHelper
                        .getSiteInfoCached()
                        .flatMap(SearchMessagesMapper(mRestApiHelper, trimmedQuery)),
                    mRestApiHelper.sessionStore,
                    mRestApiHelper.api
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    searchResults.postValue(ViewModelActionState(LoadState.SUCCESS, (response as ConversationSearchMessagesResponse).contacts, null, null))
                },
                    { t ->
                        t.printStackTrace()
                        // Failures are wrapped in NetworkException, and no partial results are
                        // kept.
                        searchResults.postValue(ViewModelActionState(LoadState.ERROR, null, null, exception = NetworkException(t)))
                    })

        }, if(isUserTyping) 200L else 0L)
    }
}
