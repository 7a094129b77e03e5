/*
 * View model for a user list. It holds the list's load state, a loaded flag, and a
 * WebServiceRepository taken from the DI component when the instance is created.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.UserResponse

class UserListViewModel : BaseViewModel() {

  var loaded = false
  val userListState = MutableLiveData<ViewModelActionState<List<UserResponse>>> ()

  var repository: WebServiceRepository =
    OnlineCampusApplication.appComponent.webServiceRepositoryProvider.get()
}
