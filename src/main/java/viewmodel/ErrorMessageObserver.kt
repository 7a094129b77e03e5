package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorMessageObserver(private val viewModel: CourseModulesViewModel) : ia.b_2<Any> {
  override fun a(t: Any) {
    // Unlike most error observers here, this passes the throwable's message, which may be null.
    val throwable = (t as Throwable)
    viewModel.contentState.setValue(ViewModelActionState (
        LoadState.ERROR,
        message = throwable.message,
      ))
  }
}
