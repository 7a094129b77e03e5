/*
 * Takes a stream error for a CourseModuleViewModel, prints its stack trace and posts ERROR with an
 * empty message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class EmptyErrorCallback(val viewModel: CourseModuleViewModel) : Consumer<Any> {
    override fun accept(error: Any?) {
        (error as Throwable).printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
    }
}
