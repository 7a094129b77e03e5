/*
 * Sets up Intercom from stored credentials and tracks site info, unread counts and the
 * messages-enabled setting. Construction takes the session store and web service repository from
 * the application component and initializes Intercom when credentials exist. loadSiteInfo
 * publishes site info through helper observers, and loadUnreadCounts takes a site info and fires
 * two independent requests, each handled by its own observer pair. The enabled flag lives in the
 * session store as a string.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.UnreadConversationsCountMapper
import app.messages.UnreadPopupCountMapper
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.intercom.android.sdk.Intercom
import androidx.lifecycle.MutableLiveData

class IntercomViewModel: BaseViewModel() {
    val restApiHelper: WebServiceRepository
    val messagesEnabledState = MutableLiveData<ViewModelActionState<Int>>()
    val messagesToggleState = MutableLiveData<ViewModelActionState<Int>>()
    val siteInfoState = MutableLiveData<ViewModelActionState<SiteInfoResponse>?>()
    var lastIndex: Int = -1
    internal val dataStorageHelper: SessionStore


    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        dataStorageHelper = appComponent.dataStorageHelperProvider.get()
        restApiHelper = appComponent.restApiHelperProvider.get()
        val credentials = dataStorageHelper.getIntercomCredentials()
        // Without stored credentials Intercom is not initialized.
        if (credentials != null) {
            Intercom.initialize(OnlineCampusApplication.getInstance(), credentials.first, credentials.second)
        }
    }

    /**
     * A missing key counts as enabled: null or "1" gives true, while "0" or any other value gives
     * false.
     */
    fun areMessagesEnabled(): Boolean = dataStorageHelper.getString("IS_MESSAGES_ENABLED").let { it == null || it == "1" }

    fun setMessagesEnabled(value: Boolean) {
        // Stored as "1" or "0", the values areMessagesEnabled reads.
        dataStorageHelper.update("IS_MESSAGES_ENABLED", if (value) "1" else "0")
    }

    /** Site info, requested from the site only while none is known (see SiteInfoLoader); siteInfoState reports it. */
    fun loadSiteInfo() {
        // The current siteInfoState data is read at call time and handed to SiteInfoLoader, and
        // defer builds the source only when subscribed.
        disposables.add(Observable.defer(SiteInfoLoader(this, siteInfoState.value?.data)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(SiteInfoObserver(this), ErrorLogger))
    }

    /**
     * The unread notifications count of the site info's user (on messagesEnabledState) and their unread
     * conversations count (on messagesToggleState, which also turns messages on or off).
     */
    fun loadUnreadCounts(siteInfo: SiteInfoResponse) {
        // One source feeds both chains, so each flatMap makes its own request from the same site
        // info and neither waits for the other.
        val user = Observable.just(siteInfo)
        disposables.add(user.flatMap(UnreadPopupCountMapper<SiteInfoResponse, Observable<Int>>(restApiHelper)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(IntegerObserver(this), IntegerErrorObserver(this)))
        disposables.add(user.flatMap(UnreadConversationsCountMapper<SiteInfoResponse, Observable<Int>>(restApiHelper)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultCountConsumer<Any>(this), MessagesToggleErrorCallback<Any>(this)))
    }
}
