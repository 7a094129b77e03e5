/*
 * Publishes an ERROR state carrying the exception's localized message to the owner's
 * stringLiveData with setValue, on the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class MessageErrorHandler<T>(private val owner: ConversationMemberViewModel) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        owner.stringLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, e.localizedMessage, null, null))
    }
}
