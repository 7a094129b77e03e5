/*
 * Error consumer that sets an ERROR state carrying the throwable's message on the modules view
 * model's modulesState.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class CourseModulesErrorCallback<T> (val viewModel: CourseModulesViewModel) : Consumer<Any> {
    override fun accept(tData: Any) {
        viewModel.modulesState.value = ViewModelActionState(LoadState.ERROR, null, (tData as Throwable).message)
    }
}
