/*
 * Holds one conversation member parsed by Gson, where each @SerializedName maps a lowercase JSON
 * key such as isonline onto a camelCase property.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * id and conversations carry no annotation, so they match keys spelled exactly like the property;
 * contactRequests and conversations are nullable, so readers must allow for null lists.
 */
data class ConversationMemberItem(
    val id : Long,
    @SerializedName("fullname")
    val fullName : String="",
    @SerializedName("profileurl")
    val profileUrl : String,
    @SerializedName("profileimageurl")
    val profileImageUrl: String="",
    @SerializedName("profileimageurlsmall")
    val profileImageUrlSmall : String,
    @SerializedName("isonline")
    val isOnline : Boolean,
    @SerializedName("showonlinestatus")
    val isNeedShowOnlineStatus : Boolean,
    @SerializedName("isblocked")
    val isBlocked : Boolean,
    @SerializedName("iscontact")
    val isContact : Boolean,
    @SerializedName("isdeleted")
    val isDeleted : Boolean,
    @SerializedName("canmessage")
    val canMessage : Boolean,
    @SerializedName("requirescontact")
    val isRequiresContact : Boolean,
    @SerializedName("contactrequests")
    val contactRequests : List<ContactRequestItem>?,
    val conversations : List<MemberConversationItem>?
)
