package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse

class ConversationMessagesMapper<T, R>(
    private val api: WebServiceRepository,
    private val conversationId: Long
) : ia.d_2<T, R> {

    override fun a(t: T): R {
        // Any input that is not a SiteInfoResponse throws here. The conversation id is set once at
        // construction.
        val resp = t as SiteInfoResponse
        return api.api.getConversationMessages(
            resp.getUserId(),
            conversationId,
            1,
            0,
            "",
            "json",
            "core_message_get_conversation_messages"
        ) as R
    }
}
