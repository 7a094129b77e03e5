/*
 * Splits search results into contacts and nonContacts, both ConversationMemberItem lists, beside
 * BaseResponse fields.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ConversationSearchContactsResponse(
    val contacts : List<ConversationMemberItem>,
    @SerializedName("noncontacts")
    val nonContacts : List<ConversationMemberItem>,
): BaseResponse()
