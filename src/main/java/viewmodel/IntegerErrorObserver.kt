/*
 * Error handler for messagesEnabledState. It sets an ERROR state that carries the Throwable's
 * message, which may be null, and does not print the stack trace.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class IntegerErrorObserver(private val viewModel: IntercomViewModel) : Consumer<Any> {
  override fun accept(t: Any) {
    val throwable = (t as Throwable)

    viewModel.messagesEnabledState.setValue(
      ViewModelActionState (
        LoadState.ERROR,
        message = throwable.message,
      ))
  }
}
