/*
 * Error consumer that prints the stack trace and posts an ERROR state with no message to the
 * choice options state. postValue allows calls from any thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorLogHandler<T>(private val viewModel: ChoiceOptionsViewModel) : Consumer<Any> {
    override fun accept(it: Any) {
        (it as Throwable).printStackTrace()
        viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR))
    }
}
