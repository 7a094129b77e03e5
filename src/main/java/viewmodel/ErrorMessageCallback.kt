/*
 * Logs a failure and posts an ERROR state, with a blank message and no exception, to
 * ForumDiscussionViewModel's discussionsLiveData. postValue allows this from any thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ErrorMessageCallback<T>(private val viewModel: ForumDiscussionViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        (t as Throwable).printStackTrace()
        viewModel.discussionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
