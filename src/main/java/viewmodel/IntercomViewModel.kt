package viewmodel

import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.intercom.android.sdk.Intercom
import app.core.MutableLiveData

class IntercomViewModel: BaseViewModel() {
    val restApiHelper: WebServiceRepository
    val messagesEnabledState = MutableLiveData<ViewModelActionState<Int>>()
    val messagesToggleState = MutableLiveData<ViewModelActionState<Int>>()
    val siteInfoState = MutableLiveData<ViewModelActionState<SiteInfoResponse>?>()
    var lastIndex: Int = -1
    private val dataStorageHelper: SessionStore


    init {
        val appComponent = OnlineCampusApplication.getAppComponent() as AppComponent
        dataStorageHelper = appComponent.dataStorageHelperProvider.get()
        restApiHelper = appComponent.restApiHelperProvider.get()
        val credentials = dataStorageHelper.intercomCredentials
        if (credentials != null) {
            Intercom.initialize(OnlineCampusApplication.getInstance(), credentials.first, credentials.second)
        }
    }

    fun areMessagesEnabled(): Boolean = dataStorageHelper.getString("IS_MESSAGES_ENABLED").let { it == null || it == "1" }

    fun setMessagesEnabled(value: Boolean) {
        dataStorageHelper.update("IS_MESSAGES_ENABLED", if (value) "1" else "0")
    }
}
