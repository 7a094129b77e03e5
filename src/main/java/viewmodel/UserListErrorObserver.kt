/*
 * Error handler for the user list. It prints the stack trace and posts ERROR to userListState with
 * the Throwable wrapped in a NetworkException, so observers get the cause rather than a message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NetworkException

class UserListErrorObserver(private val viewModel: UserListViewModel) : Consumer<Any> {
  override fun accept(t: Any) {
    val throwable: Throwable = (t as Throwable)
    throwable.printStackTrace()

    viewModel.userListState.postValue(ViewModelActionState (
      LoadState.ERROR,
      exception = NetworkException(throwable),
    ))
  }
}
