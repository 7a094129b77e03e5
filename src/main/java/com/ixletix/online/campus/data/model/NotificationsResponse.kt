/*
 * Pairs a nullable list of Notification objects with a nullable count read from the unreadcount
 * key.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * Also inherits whatever BaseResponse declares.
 */
data class NotificationsResponse(
    val notifications: List<Notification>?,
    @SerializedName("unreadcount") val unreadCount: Int?
) : BaseResponse()
