/*
 * Sets a SUCCESS state on messagesEnabledState holding the received Int. A null input is passed on
 * as null data rather than treated as an error.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class IntegerObserver(private val viewModel: IntercomViewModel) : Consumer<Any> {
  override fun accept(t: Any?) {
    val data: Int? = t as Int?

    viewModel.messagesEnabledState.setValue(
      ViewModelActionState (
        LoadState.SUCCESS,
        data = data,
      ))
  }
}
