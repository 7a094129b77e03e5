/*
 * Turns a content-loading failure into an ERROR state on statusLiveData and logs the message under
 * the content tag. When the throwable has no message, the text is the string "null".
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.utils.LoadState

class ContentErrorCallback2<T>(private val viewModel: CourseModuleViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {

        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, t.message.toString(), exception = null))
        HtmlUtils.log( "content", "${t.message}")

    }
}
