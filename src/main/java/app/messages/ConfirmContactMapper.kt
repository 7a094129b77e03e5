/*
 * Maps an emitted site info to the request that confirms the contact request from contactId. The
 * current user's id is read from that site info, and input of any other type fails the cast.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class ConfirmContactMapper(
    private val repository: WebServiceRepository, private val contactId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t: Any): ObservableSource<*> {
        return repository.api.getUserContactRequests(
            contactId,
            (t as SiteInfoResponse).getUserId(),
            "",
            "json",
            "core_message_confirm_contact_request"
        )
    }
}
