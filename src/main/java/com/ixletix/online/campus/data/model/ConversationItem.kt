/*
 * Conversation record mapped from lowercase JSON keys to camelCase properties. Every parameter has
 * a default, so a no-argument constructor exists and keys missing from the JSON keep these
 * defaults. id, isFavourite and messages are var, so they can change after creation.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ConversationItem(
    var id: Long = -1,
    val name: String? = "",
    @SerializedName("subname") val subName: String? = "",
    @SerializedName("imageurl") val imageUrl: String? = "",
    val type: Int = 1,
    @SerializedName("membercount") val memberCount: Int = 0,
    @SerializedName("ismuted") val isMuted: Boolean = false,
    @SerializedName("isfavourite") var isFavourite: Boolean = false,
    @SerializedName("isread") val isRead: Boolean = false,
    @SerializedName("unreadcount") val unreadCount: Int = 0,
    val members: List<ConversationMemberItem>? = null,
    var messages: MutableList<ConversationMessageItem>? = null,
    @SerializedName("candeletemessagesforallusers") val canDeleteMessagesForAllUsers: Boolean = false
) : BaseResponse()
