/*
 * Gson model of a group; the JSON key courseid fills courseId.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class GroupItem(
    val id: String,
    @SerializedName("courseid")
    val courseId: String,
    val name: String,
    val description: String
)
