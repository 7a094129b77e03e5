/*
 * Stores a NotificationsResponse as SUCCESS on notifications after moving the page offset forward.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.NotificationsResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class NotificationsPageCallback(private val viewModel: NotificationsViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val result=value as NotificationsResponse
        // The offset moves by 20 per response before posting, so 40 becomes 60.
        viewModel.page += 20
        viewModel.notifications.postValue(
            ViewModelActionState(LoadState.SUCCESS, result)
        )
    }
}
