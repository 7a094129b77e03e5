/*
 * Maps an emitted site info to the request that marks every message in the conversation with
 * partnerId as read. The current user's id comes from the site info.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class MarkAllReadMapper(
    private val repository: WebServiceRepository, private val partnerId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t: Any): ObservableSource<*> {
        return repository.api.deleteConversation(
            (t as SiteInfoResponse).getUserId(),
            partnerId,
            "",
            "json",
            "core_message_mark_all_conversation_messages_as_read"
        )
    }
}
