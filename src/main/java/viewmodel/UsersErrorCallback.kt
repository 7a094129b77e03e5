/*
 * On failure, prints the stack trace and sets ERROR on usersLiveData with the throwable wrapped in
 * a NetworkException, so observers always get that exception type.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NetworkException
import io.reactivex.functions.Consumer

class UsersErrorCallback(private val viewModel: UsersViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val e = value as Throwable
        e.printStackTrace()
        val exception = NetworkException(e)
        viewModel.usersLiveData.value =
            ViewModelActionState(
                LoadState.ERROR,
                exception = exception
            )
    }
}
