/*
 * Turns a SiteInfoResponse into a getConversations call for that user, passing 2 as the second
 * argument. Input of any other type fails the cast.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class ConversationListMapper<T, R>(
    private val api: WebServiceRepository
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.getConversations(resp.getUserId(), 2) as R
    }
}
