/*
 * Rx error callback that casts its input to Throwable, prints the trace and sets ERROR with null
 * data on the view model's status.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ErrorConsumer<T>(val viewModel: CourseModuleViewModel) :
    Consumer<T> {

    override fun accept(throwable: T) {
        (throwable as Throwable).printStackTrace()
        viewModel.statusLiveData.value = ViewModelActionState(LoadState.ERROR, null, "")
    }
}
