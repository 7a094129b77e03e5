/*
 * Describes one group; Gson fills camel-case fields from the keys groupname, groupid and
 * usercount, and the user count stays a string.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentGroupSelectItem(
    @SerializedName("groupname") val groupName: String,
    @SerializedName("groupid") val groupId: String, @SerializedName("usercount") val userCount: String?, val members: String?
)
