/*
 * Error consumer for course module requests that prints the throwable's stack trace and posts
 * ERROR with an empty message to statusLiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ChoiceErrorCallback2<T> (val viewModel: CourseModuleViewModel) : Consumer<Any> {
    override fun accept(tData: Any?) {
        (tData as Throwable).printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
    }
}
