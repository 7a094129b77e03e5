/*
 * Error consumer for conversation flag changes that prints the stack trace and posts ERROR to the
 * ConversationsViewModel's flagLiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class HomeErrorCallback<T> (val viewModel: ConversationsViewModel) : Consumer<Any> {
    override fun accept(tData: Any?) {
        (tData as Throwable).printStackTrace()
        viewModel.flagLiveData.postValue(ViewModelActionState(LoadState.ERROR))
    }
}
