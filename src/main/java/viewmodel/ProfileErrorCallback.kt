/*
 * Reports a failed member request: prints the stack trace and posts an error to flagLiveData
 * carrying the throwable's message, which may be null.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ProfileErrorCallback<T>(private val profileViewModel: ConversationMemberViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        throwable.printStackTrace()
        profileViewModel.flagLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, throwable.message, null, null))
    }
}
