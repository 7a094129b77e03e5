/*
 * View model that exposes a String load state. It also holds a WebServiceRepository, which it
 * takes from the application's DI component when the instance is constructed.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication

class ChoiceViewModel : BaseViewModel() {

  val stringState = MutableLiveData<ViewModelActionState<String>> ()

  /**
   * Assigned in init, so it is set before any caller can reach the instance.
   */
  lateinit var repository: WebServiceRepository

  init {
    val appComponent = OnlineCampusApplication.appComponent
    repository = appComponent.webServiceRepositoryProvider.get()
    appComponent.courseContentLoaderProvider.get()
  }
}
