/*
 * Logs a failed discussion request and posts an ERROR state, with a blank message and no
 * exception, to ForumViewModel's discussionLiveData. postValue allows this from any thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class DiscussionErrorCallback<T>(private val viewModel: ForumViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        (t as Throwable).printStackTrace()
        viewModel.discussionLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
