/*
 * Error handler for the conversation-id lookup. It prints the Throwable's stack trace and posts an
 * ERROR state with an empty message to idLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ConversationErrorObserver(private val viewModel: ConversationMemberViewModel) : Consumer<Any> {
  override fun accept(t: Any?) {
    (t as Throwable).printStackTrace()

    viewModel.idLiveData.postValue(
      ViewModelActionState (
        LoadState.ERROR,
        message = "",
      ))
  }
}
