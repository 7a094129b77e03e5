/*
 * Turns a SiteInfoResponse into a getUnreadMessageCount call for that user, in json format, with
 * the function name message_popup_get_unread_popup_notification_count.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class UnreadPopupCountMapper<T, R>(
    private val api: WebServiceRepository
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        return api.api.getUnreadMessageCount(
            resp.getUserId(),
            "",
            "json",
            "message_popup_get_unread_popup_notification_count"
        ) as R
    }
}
