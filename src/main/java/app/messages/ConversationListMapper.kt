package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse

class ConversationListMapper<T, R>(
    private val api: WebServiceRepository
) : ia.d_2<T, R> {

    override fun a(t: T): R {
        val resp = t as SiteInfoResponse
        // Only the user id and the fixed value 2 are passed.
        return api.api.getConversations(resp.getUserId(), 2) as R
    }
}
