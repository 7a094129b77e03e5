package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContactErrorConsumer<T>(val viewModel: CourseModuleViewModel) : ia.b_2<Throwable> {

    override fun a(error: Throwable) {
        error.printStackTrace()
        // The error is printed, then reported with an empty message. The throwable itself is not
        // passed on.
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
