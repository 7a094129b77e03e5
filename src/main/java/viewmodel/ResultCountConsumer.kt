/*
 * Given a count, first enables messages on its owner, then publishes the count as SUCCESS to
 * messagesToggleState with setValue, on the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class ResultCountConsumer<T>(private val owner: IntercomViewModel) : Consumer<Int> {
    override fun accept(count: Int) {
        owner.setMessagesEnabled(true)
        owner.messagesToggleState.setValue(ViewModelActionState(LoadState.SUCCESS, count, null, null))
    }
}
