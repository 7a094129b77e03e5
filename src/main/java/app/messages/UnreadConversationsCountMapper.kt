/*
 * Turns a SiteInfoResponse into a getUnreadNotificationCount call for that user, in json format,
 * with the function name core_message_get_unread_conversations_count.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class UnreadConversationsCountMapper<T, R>(
    private val api: WebServiceRepository
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.getUnreadNotificationCount(
            resp.getUserId(),
            "",
            "json",
            "core_message_get_unread_conversations_count"
        ) as R
    }
}
