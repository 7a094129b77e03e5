package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class IntegerObserver(private val viewModel: IntercomViewModel) : ia.b_2<Any> {
  override fun a(t: Any?) {
    // A null value is still reported as SUCCESS with null data.
    val data: Int? = t as Int?

    viewModel.messagesEnabledState.setValue(
      ViewModelActionState (
        LoadState.SUCCESS,
        data = data,
      ))
  }
}
