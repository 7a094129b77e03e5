package viewmodel

import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication

/**
 * LtiLaunchFormHandler and ErrorToastObserver publish their results into stringState.
 */
class StringViewModel : BaseViewModel() {

  val stringState = s0.o_2<ViewModelActionState<String>> ()

  lateinit var repository: WebServiceRepository

  init {
    repository = (OnlineCampusApplication.appComponent as AppComponent).webServiceRepositoryProvider.get()
  }
}
