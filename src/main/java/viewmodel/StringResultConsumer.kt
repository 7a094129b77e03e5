/*
 * Publishes each received string as a SUCCESS state on the conversation member view model's
 * stringLiveData, using setValue on the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class StringResultConsumer<T>(private val viewModel: ConversationMemberViewModel) : Consumer<String> {
    override fun accept(siteInfoResponse: String) {
        viewModel.stringLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, siteInfoResponse, null, null))
    }
}
