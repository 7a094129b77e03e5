/*
 * Holds one contact entry from a messaging search result. Gson maps the lowercase JSON keys onto
 * the camel-case properties through SerializedName.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ConversationSearchMemberItem(

    @SerializedName("userid")
    val userId: Long,

    @SerializedName("fullname")
    val fullName: String,

    @SerializedName("profileimageurl")
    val profileImageUrl: String,

    @SerializedName("profileimageurlsmall")
    val profileImageUrlSmall: String,

    @SerializedName("ismessaging")
    val isMessaging: Boolean,

    @SerializedName("sentfromcurrentuser")
    val sentFromCurrentUser: Boolean,

    @SerializedName("lastmessage")
    val lastMessage: String,

    @SerializedName("lastmessagedate")
    val lastMessageDate: Long,

    @SerializedName("messageid")
    val messageId: Long,

    @SerializedName("showonlinestatus")
    val showOnlineStatus: Boolean,

    @SerializedName("isonline")
    val isOnline: Boolean?,


    @SerializedName("isread")
    val isRead: Boolean,

    @SerializedName("isblocked")
    val isBlocked: Boolean,

    @SerializedName("unreadcount")
    val unreadCount: Int?,

    @SerializedName("conversationid")
    val conversationId: Long,
)
