/*
 * View model that holds a String load state, set by handlers such as LtiLaunchFormHandler and
 * ErrorToastObserver, and a WebServiceRepository taken from the DI component.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication

class StringViewModel : BaseViewModel() {

  val stringState = MutableLiveData<ViewModelActionState<String>> ()

  lateinit var repository: WebServiceRepository

  init {
    repository = OnlineCampusApplication.appComponent.webServiceRepositoryProvider.get()
  }
}
