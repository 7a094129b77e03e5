package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse

class ConversationMembersMapper<T, R>(
    private val api: WebServiceRepository,
    private val conversationId: Long
) : ia.d_2<T, R> {

    override fun a(t: T): R {
        // The user id comes from the received site info, while the conversation id is fixed per
        // mapper.
        val resp = t as SiteInfoResponse
        return api.api.getConversationMembers(
            resp.getUserId(),
            conversationId,
            "",
            "json",
            "core_message_get_conversation_members"
        ) as R
    }
}
