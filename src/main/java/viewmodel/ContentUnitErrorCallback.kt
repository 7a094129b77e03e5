package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContentUnitErrorCallback<T>(private val viewModel: CourseModuleViewModel) : ia.b_2<Throwable> {
    override fun a(t: Throwable) {
        // The failure is printed, then reported as ERROR with an empty message.
        t.printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
