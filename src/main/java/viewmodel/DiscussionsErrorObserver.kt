package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class DiscussionsErrorObserver(private val viewModel: ForumDiscussionViewModel) : ia.b_2<Any> {
  override fun a(t: Any?) {
    (t as Throwable).printStackTrace()

    // Prints the trace, then reports ERROR with an empty message on discussionsLiveData.
    viewModel.discussionsLiveData.postValue(
      ViewModelActionState (
        LoadState.ERROR,
        message = "",
      ))
  }
}
