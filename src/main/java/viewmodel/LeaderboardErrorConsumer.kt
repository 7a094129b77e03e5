/*
 * Handles an Rx error by printing its stack trace and posting an ERROR state, with an empty
 * message and no exception, to messagesLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class LeaderboardErrorConsumer<T>(val viewModel: ConversationViewModel) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        error.printStackTrace()
        viewModel.messagesLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
