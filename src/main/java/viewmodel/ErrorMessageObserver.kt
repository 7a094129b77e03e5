/*
 * Error handler for course modules. It sets an ERROR state on contentState that carries the
 * Throwable's message, which may be null.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorMessageObserver(private val viewModel: CourseModulesViewModel) : Consumer<Any> {
  override fun accept(t: Any) {
    val throwable = (t as Throwable)
    viewModel.contentState.setValue(ViewModelActionState (
        LoadState.ERROR,
        message = throwable.message,
      ))
  }
}
