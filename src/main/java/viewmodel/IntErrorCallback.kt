/*
 * Logs a failure and posts an ERROR state carrying the throwable's message to the lesson page view
 * model's pageLoadState. postValue allows this from any thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class IntErrorCallback<T>(private val viewModel: LessonPageViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        (t as Throwable).printStackTrace()
        viewModel.pageLoadState.postValue(ViewModelActionState(LoadState.ERROR, null, t.message, exception = null))
    }
}
