package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/**
 * Posts the received string as SUCCESS on the owner's stringLiveData. The type parameter is
 * unused.
 */
internal class StringResultConsumer<T>(private val viewModel: ConversationMemberViewModel) : ia.b_2<String> {
    override fun a(siteInfoResponse: String) {
        viewModel.stringLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, siteInfoResponse, null, null))
    }
}
