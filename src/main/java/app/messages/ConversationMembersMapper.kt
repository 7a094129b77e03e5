/*
 * Turns a SiteInfoResponse into a getConversationMembers call for the signed-in user and
 * conversationId, in json format, with the function name core_message_get_conversation_members.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class ConversationMembersMapper<T, R>(
    private val api: WebServiceRepository,
    private val conversationId: Long
) : Function<T, R> {

    override fun apply(t: T): R {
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
