/*
 * Error handler for course module content. It prints the Throwable's stack trace and posts an
 * ERROR state with an empty message to statusLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContentErrorObserver(private val viewModel: CourseModuleViewModel) : Consumer<Any> {
  override fun accept(a: Any?) {
    (a as Throwable).printStackTrace()

    viewModel.statusLiveData.postValue(ViewModelActionState (
      LoadState.ERROR,
      message = "",
    ))
  }
}
