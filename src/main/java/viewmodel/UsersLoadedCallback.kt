/*
 * Sorts loaded users with UserNameComparator, stores them in the view model's users and publishes
 * them as SUCCESS. A null list yields SUCCESS with an empty list, not ERROR.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class UsersLoadedCallback(private val viewModel: UsersViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val items = value as List<UserResponse>?
        items?.let {
            viewModel.users = it.sortedWith(UserNameComparator())
            viewModel.usersLiveData.value =
                ViewModelActionState(
                    LoadState.SUCCESS,
                    viewModel.users
                )
        } ?: run {
            // users keeps its earlier value here, and only the published list is empty.
            viewModel.usersLiveData.value =
                ViewModelActionState(
                    LoadState.SUCCESS,
                    ArrayList<UserResponse>()
                )
        }
    }
}
