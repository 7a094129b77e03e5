/*
 * Gson-mapped record of one like; isLikedByMe checks likedFullName.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentDiscussionLikeItem(
    val id: String,
    @SerializedName("postid")  val postId: String,
    @SerializedName("userid")  val userId: String,
    @SerializedName("likedfullname")  val likedFullName: String
)
