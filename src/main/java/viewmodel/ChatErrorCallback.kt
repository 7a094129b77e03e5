/*
 * Reports a failed chat request: prints the throwable's stack trace and sets the conversation's
 * messages state to an error with an empty message.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ChatErrorCallback<T>(private val chatViewModel: ConversationViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val throwable = t as Throwable
        throwable.printStackTrace()
        chatViewModel.messagesLiveData.setValue(
                ViewModelActionState(LoadState.ERROR, null, "", null, null))
    }
}
