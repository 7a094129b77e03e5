package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class DeclineContactMapper(
    private val repository: WebServiceRepository, private val contactId: Long
) : Function<Any, SingleSource<*>> {
    /**
     * Here contactId precedes the user id; the cast requires a SiteInfoResponse upstream,
     * otherwise ClassCastException.
     */
    override fun apply(t: Any): SingleSource<*> {
        return repository.api.getContactStatus(
            contactId,
            (t as SiteInfoResponse).userId,
            "",
            "json",
            "core_message_decline_contact_request"
        )
    }
}
