/*
 * Posts delivered site info, even when null, to the target's site info data as a SUCCESS state
 * with no message or content type.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class SiteInfoConsumer(private val target: ConversationMemberViewModel) : Consumer<SiteInfoResponse> {
    override fun accept(siteInfoResponse: SiteInfoResponse?) {
        target.siteInfoLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, data = siteInfoResponse, message = null, contentType = null))
    }
}
