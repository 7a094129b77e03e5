package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorMessageHandler<T>(private val viewModel: ChoiceViewModel) : Consumer<Any> {
    override fun accept(it: Any) {
        // The throwable's message may be null, so the message here can be null.
        viewModel.stringState.postValue(ViewModelActionState(LoadState.ERROR, message = (it as Throwable).message))
    }
}
