/*
 * Handles a failed content-unit load by printing the stack trace and posting ERROR with empty text
 * to statusLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContentUnitErrorCallback<T>(private val viewModel: CourseModuleViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
