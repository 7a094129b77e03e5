/*
 * Turns a SiteInfoResponse into a getConversationMessages call for the signed-in user and
 * conversationId, with fixed numeric arguments, json format and the function name
 * core_message_get_conversation_messages.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class ConversationMessagesMapper<T, R>(
    private val api: WebServiceRepository,
    private val conversationId: Long
) : Function<T, R> {

    override fun apply(t: T): R {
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
