/*
 * Error handler for loading forum discussions. It prints the Throwable's stack trace and posts an
 * ERROR state with an empty message to discussionsLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class DiscussionsErrorObserver(private val viewModel: ForumDiscussionViewModel) : Consumer<Any> {
  override fun accept(t: Any?) {
    (t as Throwable).printStackTrace()

    viewModel.discussionsLiveData.postValue(
      ViewModelActionState (
        LoadState.ERROR,
        message = "",
      ))
  }
}
