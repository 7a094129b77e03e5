package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ConversationErrorObserver(private val viewModel: ConversationMemberViewModel) : ia.b_2<Any> {
  override fun a(t: Any?) {
    (t as Throwable).printStackTrace()

    // A failure reports ERROR with an empty message, unlike the SUCCESS with -1 used when nothing
    // matches.
    viewModel.idLiveData.postValue(
      ViewModelActionState (
        LoadState.ERROR,
        message = "",
      ))
  }
}
