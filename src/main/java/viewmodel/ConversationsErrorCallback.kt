/*
 * Logs a failed conversations request and posts an ERROR state, with no message or exception, to
 * the view model's flagLiveData. postValue allows this from any thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ConversationsErrorCallback<T>(private val viewModel: ConversationsViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        (t as Throwable).printStackTrace()
        viewModel.flagLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, exception = null))
    }
}
