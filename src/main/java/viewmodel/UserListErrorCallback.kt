/*
 * Sets an ERROR state carrying the throwable's message on usersLiveData, where ListSuccessCallback
 * sets results. setValue means this must run on the main thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class UserListErrorCallback<T>(private val viewModel: ConversationMemberViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        viewModel.usersLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, (t as Throwable).message, exception = null))
    }
}
