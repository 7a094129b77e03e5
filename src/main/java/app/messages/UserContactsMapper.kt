/*
 * Turns a SiteInfoResponse into a getUserConversationMembers call for that user, in json format,
 * with the function name core_message_get_user_contacts.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class UserContactsMapper<T, R>(
    private val api: WebServiceRepository
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.getUserConversationMembers(
            resp.getUserId(),
            "",
            "json",
            "core_message_get_user_contacts"
        ) as R
    }
}
