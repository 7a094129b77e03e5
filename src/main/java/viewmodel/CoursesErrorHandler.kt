/*
 * Error consumer for the grades step of course loading. It prints the stack trace and sets
 * loadState to ERROR, keeping the throwable as the exception.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class CoursesErrorHandler<T>(private val viewModel: CoursesViewModel) : Consumer<Any> {
    override fun accept(it: Any) {
        (it as Throwable).printStackTrace()
        viewModel.loadState.setValue(ViewModelActionState(LoadState.ERROR, exception = it))
    }
}
