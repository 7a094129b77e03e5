package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContentErrorObserver(private val viewModel: CourseModuleViewModel) : ia.b_2<Any> {
  override fun a(a: Any?) {
    (a as Throwable).printStackTrace()

    // Prints the trace, then reports ERROR with an empty message on statusLiveData.
    viewModel.statusLiveData.postValue(ViewModelActionState (
      LoadState.ERROR,
      message = "",
    ))
  }
}
