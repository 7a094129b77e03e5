/*
 * Error consumer that sets the unit result to ERROR. The message is the throwable's message, or
 * its toString text when the message is null.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class CourseModuleErrorHandler<T>(private val viewModel: CourseViewModel) : Consumer<Any>{
    override fun accept(it: Any) {
        viewModel.unitResult.setValue(ViewModelActionState(LoadState.ERROR, message = (it as Throwable).message ?: it.toString()))
    }
}
