/*
 * Maps an emitted site info to the request that declines the contact request from contactId. The
 * current user's id is taken from that site info, and input that is not a SiteInfoResponse fails
 * the cast.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class DeclineContactMapper(
    private val repository: WebServiceRepository, private val contactId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t: Any): ObservableSource<*> {
        return repository.api.getContactStatus(
            contactId,
            (t as SiteInfoResponse).getUserId(),
            "",
            "json",
            "core_message_decline_contact_request"
        )
    }
}
