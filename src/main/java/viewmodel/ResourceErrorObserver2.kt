/*
 * Same effect as ResourceErrorObserver: it prints the stack trace and posts an ERROR state with an
 * empty message to sendResultLiveData. Its parameter is non-null.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ResourceErrorObserver2(private val viewModel: ConversationViewModel) : Consumer<Any> {
  override fun accept(t: Any) {
    (t as Throwable).printStackTrace()

    viewModel.sendResultLiveData.postValue(ViewModelActionState (
      LoadState.ERROR,
      message = "",
    ))
  }
}
