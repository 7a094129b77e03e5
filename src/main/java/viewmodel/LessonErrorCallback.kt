/*
 * Handles a failed lesson-finish request by printing the stack trace and posting ERROR with empty
 * text to finishAttemptState.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class LessonErrorCallback<T>(private val viewModel: LessonFinishViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        viewModel.finishAttemptState.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
