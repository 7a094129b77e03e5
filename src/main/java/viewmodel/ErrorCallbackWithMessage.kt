/*
 * Prints the stack trace of a ForumViewModel stream error and posts ERROR with an empty message to
 * discussionLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorCallbackWithMessage(val viewModel: ForumViewModel) : Consumer<Any> {
    override fun accept(error: Any?) {
        (error as Throwable).printStackTrace()
        viewModel.discussionLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
    }
}
