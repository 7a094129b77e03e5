/*
 * Reports a failed choice-options request by posting an ERROR state with no data or message to
 * choiceOptionsLiveData, then printing the stack trace.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ChoiceErrorCallback<T>(private val viewModel: ChoiceOptionsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, exception = null))
        t.printStackTrace()
    }
}
