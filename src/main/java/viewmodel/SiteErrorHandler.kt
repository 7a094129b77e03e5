/*
 * On failure, prints the stack trace and posts an ERROR state, with no message or data, to the
 * conversations view model's conversationsLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class SiteErrorHandler<T>(private val viewModel: ConversationsViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        viewModel.conversationsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, null, null))
    }
}
