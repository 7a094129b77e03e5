/*
 * Conversation member entry read by Gson, renaming the JSON key timecreated to timeCreated.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class MemberConversationItem(
    val id: Long,
    val type: Int,
    val name: String?,
    @SerializedName("timecreated")
    val timeCreated: Long
)
