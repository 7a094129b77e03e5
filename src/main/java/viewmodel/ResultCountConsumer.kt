package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/**
 * Sets messagesEnabled before posting the count, so observers reacting to the post already see it
 * as true.
 */
internal class ResultCountConsumer<T>(private val owner: IntercomViewModel) : ia.b_2<Int> {
    override fun a(count: Int) {
        owner.setMessagesEnabled(true)
        owner.messagesToggleState.setValue(ViewModelActionState(LoadState.SUCCESS, count, null, null))
    }
}
