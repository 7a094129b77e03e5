package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ListResultHandler<T>(private val viewModel: CourseModulesViewModel) : ia.b_2<Any>{
    override fun a(it: Any) {
        // Any List is accepted; element types are not checked here.
        viewModel.contentState.setValue(ViewModelActionState(LoadState.SUCCESS, it as List<Any>))
    }
}
