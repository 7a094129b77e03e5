/*
 * Error handler for conversation actions. It prints the Throwable's stack trace and posts an ERROR
 * state with an empty message to sendResultLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ResourceErrorObserver(private val viewModel: ConversationViewModel) : Consumer<Any> {
  override fun accept(t: Any?) {
    (t as Throwable).printStackTrace()

    viewModel.sendResultLiveData.postValue(
      ViewModelActionState (
        LoadState.ERROR,
        message = "",
      ))
  }
}
