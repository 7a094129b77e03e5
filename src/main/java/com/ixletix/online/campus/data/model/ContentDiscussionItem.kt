/*
 * Gson-mapped discussion post carrying author, timestamps, replies, attachments and likes, plus
 * two derived properties. One reads the reply count from whichever reply field is present. The
 * other detects the current user's like.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class ContentDiscussionItem(
    val id: String,
    val discussion: String,
    val parent: String,
    @SerializedName("userid")   val userId: String,
    val created: String,
    val modified: String,
    val subject: String,
    val message: String,
    @SerializedName("firstname")
    val firstName: String,
    @SerializedName("lastname")
    val lastName: String,
    val email: String,
    @SerializedName("profilesrc")
    val profileSrc: String,
    val replies: String?, // optional
    @SerializedName("havereplies") val haveReplies: Long?, // optional
    @SerializedName("filteredposts") val filterIds: List<String>,
    val views: Int?,
    @SerializedName("contribs")
    val contributorsCount: Int?,
    @SerializedName("timemodified")
    val timeModified: String?,
    val files:List<ContentFileItem>?,
    val likes: List<ContentDiscussionLikeItem>?,
    @SerializedName("groupname")
    val groupName: String?,
    @SerializedName("groupid")
    val groupId: String?,
    @SerializedName("subscriptionid")
    val subscriptionId:String?,
    val unread: Any?,
    val pinned: String?
) {
    /**
     * Prefers haveReplies and falls back to parsing the replies string, e.g. haveReplies null and
     * replies "3" gives 3. It is -1 when both are null, and a non-numeric replies string throws
     * NumberFormatException.
     */
    val repliesCount: Int
        get() = haveReplies?.toInt() ?: replies?.toInt() ?: -1

    /**
     * A like counts as mine when its name, lowercased and trimmed, equals "you", so " You "
     * matches. Null likes gives false.
     */
    val isLikedByMe:Boolean
        get() = likes?.any { it.likedFullName.lowercase(Locale.getDefault()).trim() == "you" } ?: false
}
