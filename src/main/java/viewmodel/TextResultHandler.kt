/*
 * Success consumer that posts a String result as SUCCESS on the choice string state. postValue
 * permits calls from any thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class TextResultHandler<T>(private val viewModel: ChoiceViewModel) : Consumer<Any> {
    override fun accept(it: Any) {
        viewModel.stringState.postValue(ViewModelActionState(LoadState.SUCCESS, it as String))
    }
}
