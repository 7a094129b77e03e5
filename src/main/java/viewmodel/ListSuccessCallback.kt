/*
 * Casts the emitted value to a list of user responses and sets it as SUCCESS on usersLiveData,
 * which UserListErrorCallback sets on failure. This must run on the main thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ListSuccessCallback<T>(private val viewModel: ConversationMemberViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val responses = t as List<UserResponse>
        viewModel.usersLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, responses, null, null))
    }
}
