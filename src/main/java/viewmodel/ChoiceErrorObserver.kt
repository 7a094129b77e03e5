package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ChoiceErrorObserver(private val viewModel: ChoiceOptionsViewModel) : ia.b_2<Any> {
  override fun a(t: Any) {
      val throwable = (t as Throwable)

      // This ERROR carries no message, and the trace is printed afterwards.
      viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR))

      throwable.printStackTrace()
  }
}
