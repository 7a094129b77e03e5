package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse

class UserContactsMapper<T, R>(
    private val api: WebServiceRepository
) : ia.d_2<T, R> {

    override fun a(t: T): R {
        val resp = t as SiteInfoResponse
        // The user id from the site info is the only value that changes per call.
        return api.api.getUserConversationMembers(
            resp.getUserId(),
            "",
            "json",
            "core_message_get_user_contacts"
        ) as R
    }
}
