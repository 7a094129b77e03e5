/*
 * Reports a failed page request: prints the stack trace and sets statusLiveData to an error with
 * an empty message.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class PageErrorCallback<T>(private val pageViewModel: CourseModuleViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        throwable.printStackTrace()
        pageViewModel.statusLiveData.setValue(
                ViewModelActionState(LoadState.ERROR, null, "", null, null))
    }
}
