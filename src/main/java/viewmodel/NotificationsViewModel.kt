/*
 * Holds the web service helper from the application component, a LiveData for notification
 * responses, and a page counter that starts at zero. Nothing in this class loads or posts
 * notifications.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.NotificationsResponse
import app.analytics.ViewModelActionState

class NotificationsViewModel : BaseViewModel() {
    lateinit var mRestApiHelper: WebServiceRepository

    val notifications: MutableLiveData<ViewModelActionState<NotificationsResponse>> = MutableLiveData()

    var page = 0

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        // requested from the component, the instance is not kept
        appComponent.provideSessionStore()
        mRestApiHelper = appComponent.getRestApiHelper()
    }
}
