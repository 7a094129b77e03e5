package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class DeleteConversationsMapper(
    private val repository: WebServiceRepository, private val conversationId: Long
) : Function<Any, SingleSource<*>> {
    /**
     * Upstream must emit SiteInfoResponse; its userId and conversationId go to the
     * delete-conversations function.
     */
    override fun apply(t: Any): SingleSource<*> {
        return repository.api.getConversationsByIdList(
            (t as SiteInfoResponse).userId,
            conversationId,
            "",
            "json",
            "core_message_delete_conversations_by_id"
        )
    }
}
