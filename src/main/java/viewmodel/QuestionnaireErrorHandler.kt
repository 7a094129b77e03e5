/*
 * Error consumer that prints the stack trace and posts ERROR with an empty message to the module
 * status. The throwable itself is not passed on.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class QuestionnaireErrorHandler<T>(private val viewModel: CourseModuleViewModel) : Consumer<Any> {
    override fun accept(it: Any) {
        (it as Throwable).printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(status = LoadState.ERROR, message = ""))
    }
}
