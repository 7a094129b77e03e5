/*
 * Logs a failure and posts an ERROR state, with a blank message and no exception, to
 * CourseModuleViewModel's statusLiveData. postValue allows this from any thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ForumErrorCallback<T>(private val viewModel: CourseModuleViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        (t as Throwable).printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
