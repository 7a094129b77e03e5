/*
 * Reports a failed conversation request by printing the throwable's stack trace and setting an
 * ERROR state holding that exception on conversationLiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ConversationFailureCallback(private val viewModel: ConversationViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val e = value as Throwable
        e.printStackTrace()
        viewModel.conversationLiveData.value =
            ViewModelActionState(
                LoadState.ERROR,
                exception = e
            )
    }
}
