/*
 * Carries one sent or fetched message, read by Gson from lowercase keys, on top of the fields
 * BaseResponse adds.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * errorMessage is the only nullable field here.
 */
data class ConversationMessageByUserIdResponse (
    @SerializedName("msgid")
    val msgId : Long,
    val text : String,
    @SerializedName("timecreated")
    val timeCreated : Long,
    @SerializedName("conversationid")
    val conversationId : Long,
    @SerializedName("useridfrom")
    val userIdFrom : Long,
    @SerializedName("candeletemessagesforallusers")
    val canDeleteMessagesForAllUsers: Boolean,
    @SerializedName("errormessage")
    val errorMessage : String?
): BaseResponse()
