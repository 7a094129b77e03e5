package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorEmitHandler<T> (private val viewModel: DiscussionViewModel2) : ia.b_2<Any> {
    override fun a(it: Any) {
        (it as Throwable).printStackTrace()
        // The error message is empty; the throwable only reaches the log.
        viewModel.itemResult.postValue(ViewModelActionState(status = LoadState.ERROR, message = ""))
    }
}
