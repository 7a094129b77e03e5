/*
 * Handles an Rx error for the view model by printing its stack trace and posting an ERROR state,
 * with an empty message and no exception, to statusLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContactErrorConsumer<T>(val viewModel: CourseModuleViewModel) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        error.printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
