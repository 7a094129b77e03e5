/*
 * Holds one discussion post record read from JSON by Gson, filling each property from the key
 * given in its SerializedName annotation or otherwise from the key named like the property.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches key names exactly, so a property without an annotation, such as discussion or
 * subject, is read only from a key spelled the same way. Only userPictureUrl, attachments and
 * children are declared nullable. Being a data class, it gives equals, hashCode and copy that use
 * every constructor property.
 */
data class ContentDiscussion2Item(
    val id: Long,
    val name: String,
    @SerializedName("groupid")
    val groupId: Long,
    @SerializedName("timemodified")
    val timeModified: Long,
    @SerializedName("usermodified")
    val userModified: Long,
    @SerializedName("timestart")
    val timeStart: Long,
    @SerializedName("timeend")
    val timeEnd: Long,
    val discussion: Long,
    val parent: Long,
    @SerializedName("userid")
    val userId: Long,
    val created: Long,
    val modified: Long,
    val mailed: Int,
    val subject: String,
    val message: String,
    @SerializedName("messageformat")
    val messageFormat: Int,
    @SerializedName("messagetrust")
    val messageTrust: Int,
    @SerializedName("totalscore")
    val totalScore: Int,
    @SerializedName("mailnow")
    val mailNow: Int,
    @SerializedName("userfullname")
    val userFullName: String,
    @SerializedName("usermodifiedfullname")
    val userModifiedFullName: String,
    @SerializedName("userpictureurl")
    val userPictureUrl: String?,
    @SerializedName("usermodifiedpictureurl")
    val userModifiedPictureUrl: String,
    @SerializedName("numreplies")
    val numReplies: Int,
    @SerializedName("numunread")
    val numUnread: Int,
    val pinned: Boolean,
    val locked: Boolean,
    val starred: Boolean,
    @SerializedName("canreply")
    val canReply: Boolean,
    @SerializedName("canlock")
    val canLock: Boolean,
    @SerializedName("canfavourite")
    val canFavourite: Boolean,
    val attachments: List<ContentFileItem>?,
    val attachment: String,
    val deleted: Boolean,
    @SerializedName("isprivatereply")
    val isPrivateReply: Boolean,
    val children: List<Long>?,
)
