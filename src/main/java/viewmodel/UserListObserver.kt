/*
 * Posts a loaded user list to userListState as SUCCESS. A null list is replaced by an empty one,
 * so success data from this observer is never null.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState

class UserListObserver(private val viewModel: UserListViewModel) : Consumer<Any> {
  override fun accept(a: Any?) {
    val list: List<UserResponse>? = a as List<UserResponse>?

    viewModel.userListState.postValue(
      ViewModelActionState (
        LoadState.SUCCESS,
        data = list ?: emptyList(),
      ))
  }
}
