/*
 * Holds user list state. The callbacks set usersLiveData, users keeps the sorted copy, and
 * restApiHelper comes from the app component at construction.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.di.DaggerAppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.UserResponse

class UsersViewModel : BaseViewModel() {
    val usersLiveData = MutableLiveData<ViewModelActionState<List<UserResponse>>>()
    val selectedUsersLiveData = MutableLiveData<ViewModelActionState<List<UserResponse>>>()

    var users: List<UserResponse> = ArrayList()

    var restApiHelper: WebServiceRepository =
        OnlineCampusApplication.getAppComponent().restApiHelperProvider.get()
        private set

    /**
     * Clears the subscriptions held in disposables when the view model is torn down.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
