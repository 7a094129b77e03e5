/*
 * Maps an emitted site info to a message search run as the current user. A null query is passed on
 * unchanged, together with the fixed values 51 and 0.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class SearchMessagesMapper(
    private val repository: WebServiceRepository, private val query: String?
) : Function<Any, ObservableSource<*>> {
    override fun apply(t:Any): ObservableSource<*> {
        return repository.api.searchConversationMessages(
            (t as SiteInfoResponse).getUserId(), query,
            51, 0, "", "json",
            "core_message_data_for_messagearea_search_messages"
        )
    }
}
