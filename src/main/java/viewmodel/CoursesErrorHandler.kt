package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class CoursesErrorHandler<T>(private val viewModel: CoursesViewModel) : ia.b_2<Any> {
    override fun a(it: Any) {
        (it as Throwable).printStackTrace()
        // The Throwable itself is passed on, not a message string.
        viewModel.loadState.setValue(ViewModelActionState(LoadState.ERROR, exception = it))
    }
}
