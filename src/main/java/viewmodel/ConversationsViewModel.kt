/*
 * Loads conversation lists for the conversations screen: all conversations through
 * ConversationsSource, or favourites through ConversationsLoader. Both sources read the shared
 * ConversationsHolder. Each load records its mode in filterType, subscribes to an Observable
 * created from the source, and posts SUCCESS with the list or ERROR with the throwable to
 * conversationsLiveData. The LiveData starts in LOADING from init, and the loads do not post
 * LOADING themselves. postValue lets the sources emit from any thread.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.ConversationsHolder
import app.content2.ConversationsLoader
import app.content2.ConversationsSource
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.utils.LoadState

class ConversationsViewModel : BaseViewModel() {
    /**
     * Cache shared with ConversationRemoveCallback, which edits its conversations list and
     * itemsById map directly.
     */
    lateinit var mConversationsRepositoryImpl: ConversationsHolder

    lateinit var mRestApiHelper: WebServiceRepository

    /**
     * Records the last requested list, as the list screen's mode: 1 after loadAllConversations and
     * 2 after loadFavouriteConversations. It starts at 1.
     */
    var filterType = 1

    val conversationsLiveData = MutableLiveData<ViewModelActionState<List<ConversationItem>>>()

    val flagLiveData = MutableLiveData<ViewModelActionState<Boolean>>()

    fun loadAllConversations() {
        filterType = 1
        val compositeDisposable = disposables
        val rxBusPOJO = ConversationsSource<Any>(mConversationsRepositoryImpl, true)

        // Success forwards the list as given, even when null. Failures carry the Throwable in
        // exception.
        val disposable = Observable.create(rxBusPOJO).subscribe(
                Consumer<Any?> { release -> conversationsLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, release as List<ConversationItem>?, null, null)) },
                Consumer<Any?> { exception ->
                    val throwable = exception as Throwable
                    throwable.printStackTrace()

                    conversationsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, exception = throwable))
                }
        )
        // A new call does not dispose earlier subscriptions, so results from several loads may
        // each reach conversationsLiveData, in the order they are emitted.
        compositeDisposable.addAll(disposable)
    }

    fun loadFavouriteConversations() {
        // Same flow as loadAllConversations, but uses ConversationsLoader and marks filter 2.
        filterType = 2
        val compositeDisposable = disposables
        val rxBusPOJO = ConversationsLoader<Any>(mConversationsRepositoryImpl, true)

        val disposable =
                Observable.create(rxBusPOJO).subscribe(
                        Consumer<Any?> { release -> conversationsLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, release as List<ConversationItem>?, null, null)) },
                        Consumer<Any?> {
                            exception ->
                            val throwable = exception as Throwable
                            throwable.printStackTrace()

                            conversationsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, exception = throwable))
                        }
                )
        compositeDisposable.addAll(disposable)
    }

    init {
        // Provide component
        val appComponent: AppComponent = OnlineCampusApplication.getAppComponent()
        mConversationsRepositoryImpl = appComponent.conversationsRepositoryProvider.get()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
        // Posting LOADING at construction gives observers a loading state before the first load is
        // requested.
        conversationsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
    }
}
