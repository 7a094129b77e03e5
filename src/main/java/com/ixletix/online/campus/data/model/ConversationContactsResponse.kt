/*
 * Contacts response wrapping a non-null list of conversation members.
 */
package com.ixletix.online.campus.data.model

data class ConversationContactsResponse(
    val data: List<ConversationMemberItem>
) : BaseResponse()
