/*
 * Gson-mapped video item; SerializedName binds lowercase JSON keys like introformat to camelCase
 * properties, and only intro and displayOptions are nullable.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentVideoItem(
    val id: String,
    val course: String,
    val name: String,
    val intro: String?,
    @SerializedName("introformat") val introFormat: String,
    val content: String,
    @SerializedName("contentformat") val contentFormat: Long,
    @SerializedName("displayoptions") val displayOptions: String?
)
