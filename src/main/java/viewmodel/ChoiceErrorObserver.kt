/*
 * Error handler for loading choice options. It posts an ERROR state with no message to
 * choiceOptionsLiveData, then prints the Throwable's stack trace.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ChoiceErrorObserver(private val viewModel: ChoiceOptionsViewModel) : Consumer<Any> {
  override fun accept(t: Any) {
      val throwable = (t as Throwable)

      viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR))

      throwable.printStackTrace()
  }
}
