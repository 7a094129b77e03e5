/*
 * Error consumer that prints the stack trace and posts ERROR with an empty message to the
 * discussion item result. Because it uses postValue, it can run on any thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorEmitHandler<T> (private val viewModel: DiscussionViewModel2) : Consumer<Any> {
    override fun accept(it: Any) {
        (it as Throwable).printStackTrace()
        viewModel.itemResult.postValue(ViewModelActionState(status = LoadState.ERROR, message = ""))
    }
}
