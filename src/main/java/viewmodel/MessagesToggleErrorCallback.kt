package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

/**
 * Turns messages off when the error reports "errorcode":"disabled", then publishes the error
 * */
class MessagesToggleErrorCallback<T> (val viewModel: IntercomViewModel) : Consumer<Any> {
    override fun accept(tData: Any) {
        val e = tData as Throwable
        if (e.message?.contains("\"errorcode\":\"disabled\"") == true) {
            viewModel.setMessagesEnabled(false)
        }
        viewModel.messagesToggleState.value = ViewModelActionState(LoadState.ERROR, null, e.message)
    }
}
