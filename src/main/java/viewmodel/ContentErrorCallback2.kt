package viewmodel

import app.analytics.ViewModelActionState
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.utils.LoadState

class ContentErrorCallback2<T>(private val viewModel: CourseModuleViewModel) : ia.b_2<Throwable> {
    override fun a(t: Throwable) {

        // With a null message, both the state and the log carry the text "null".
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, t.message.toString(), exception = null))
        HtmlUtils.log( "content", "${t.message}")

    }
}
