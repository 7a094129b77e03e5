/*
 * Posts an ERROR state holding both the throwable and its message to notifications. postValue
 * allows any thread, and no stack trace is printed.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class NotificationsErrorCallback(private val viewModel: NotificationsViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val e = value as Throwable
        viewModel.notifications.postValue(
            ViewModelActionState(
                LoadState.ERROR,
                message = e.message,
                exception = e
            )
        )
    }
}
