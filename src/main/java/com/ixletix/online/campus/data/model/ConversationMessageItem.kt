/*
 * Holds one conversation message parsed by Gson, with timecreated read into a Long.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ConversationMessageItem(
    val id : Long,
    @SerializedName("useridfrom")
    val userIdFrom : Long,
    val text : String,
    @SerializedName("timecreated")
    val timeCreated : Long
)
