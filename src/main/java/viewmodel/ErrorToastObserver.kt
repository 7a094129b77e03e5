/*
 * Error handler that sets an ERROR state with an empty message on stringState. Because it uses
 * MutableLiveData.setValue, it must run on the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorToastObserver(private val viewModel: StringViewModel) : Consumer<Any> {
  override fun accept(t: Any) {
    t as Throwable

    viewModel.stringState.setValue(ViewModelActionState(
      LoadState.ERROR,
      message = "",
    ))
  }
}
