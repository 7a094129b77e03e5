/*
 * Reports a failed load by printing the stack trace and posting an ERROR state, with an empty
 * message, to the view model's status LiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class AssignErrorHandler<T>(private val viewModel: CourseModuleViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()

        viewModel.statusLiveData.postValue(
                ViewModelActionState(LoadState.ERROR, null, "", null, null)
        )
    }
}
