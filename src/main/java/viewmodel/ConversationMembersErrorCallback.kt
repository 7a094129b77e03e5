/*
 * Logs a failed members request and posts an ERROR state, with a blank message and no exception,
 * to conversationMembers. postValue allows this from any thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ConversationMembersErrorCallback<T>(private val viewModel: ConversationMembersViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        (t as Throwable).printStackTrace()
        viewModel.conversationMembers.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
