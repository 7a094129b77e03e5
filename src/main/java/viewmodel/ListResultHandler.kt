/*
 * Success consumer that casts the result to a list and sets it as SUCCESS on the module content
 * state. Because it uses setValue, it must run on the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ListResultHandler<T>(private val viewModel: CourseModulesViewModel) : Consumer<Any>{
    override fun accept(it: Any) {
        viewModel.contentState.setValue(ViewModelActionState(LoadState.SUCCESS, it as List<Any>))
    }
}
