/*
 * Records one contact request between two user IDs and its creation time, each mapped from a
 * lowercase JSON key.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContactRequestItem(
    val id: Long,
    @SerializedName("userid")
    val userId: Long,
    @SerializedName("requesteduserid")
    val requestedUserId: Long,
    @SerializedName("timecreated")
    val timeCreated: Long,
)
