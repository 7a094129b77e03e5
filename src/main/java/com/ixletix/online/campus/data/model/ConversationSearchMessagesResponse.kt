/*
 * Wraps the list of contacts returned by a conversation search.
 */
package com.ixletix.online.campus.data.model

data class ConversationSearchMessagesResponse(
    val contacts: List<ConversationSearchMemberItem>
) : BaseResponse()
