/*
 * Maps an emitted site info to a request that deletes the conversation conversationId for the
 * current user, whose id is read from the site info. Here the user id is passed ahead of the
 * conversation id.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class DeleteConversationsMapper(
    private val repository: WebServiceRepository, private val conversationId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t: Any): ObservableSource<*> {
        return repository.api.getConversationsByIdList(
            (t as SiteInfoResponse).getUserId(),
            conversationId,
            "",
            "json",
            "core_message_delete_conversations_by_id"
        )
    }
}
