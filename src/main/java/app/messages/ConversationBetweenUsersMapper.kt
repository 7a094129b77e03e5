/*
 * Turns a SiteInfoResponse into a getConversationWithUser call for the signed-in user and
 * otherUserId, using fixed arguments, json format and the function name
 * core_message_get_conversation_between_users.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class ConversationBetweenUsersMapper<T, R>(
    private val api: WebServiceRepository,
    private val otherUserId: Long
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.getConversationWithUser(
            resp.getUserId(),
            otherUserId,
            1,
            1,
            0,
            0,
            100,
            0,
            1,
            "",
            "json",
            "core_message_get_conversation_between_users"
        ) as R
    }
}
