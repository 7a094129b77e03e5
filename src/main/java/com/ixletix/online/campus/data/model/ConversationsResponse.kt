/*
 * Carries the list of conversations, which may be null and is mutable.
 */
package com.ixletix.online.campus.data.model

data class ConversationsResponse(
    val conversations: MutableList<ConversationItem>?
): BaseResponse()
