/*
 * Holds notification payload fields that Gson reads from the lowercase keys cmid, courseid,
 * discussionid and postparents; every field is nullable.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class NotificationData(
    @SerializedName("cmid")
    val moduleId: Long?,
    @SerializedName("courseid")
    val courseId: Long?,
    @SerializedName("discussionid")
    val discussionId: String?,
    @SerializedName("postparents")
    val postParents: Map<String, String>?
)
