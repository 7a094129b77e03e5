/*
 * Models one notification parsed by Gson with all fields nullable; its customdata JSON string is
 * decoded a second time into NotificationData only when requested.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Only read is a var, so it can be changed after parsing.
 */
data class Notification(
    val id: Long?,
    @SerializedName("useridfrom")
    val userIdFrom: Long?,
    @SerializedName("useridto")
    val userIdTo: Long?,
    val subject: String?,
    @SerializedName("shortenedsubject")
    val shortSubject: String?,
    val text: String?,
    @SerializedName("fullmessage")
    val message: String?,
    @SerializedName("smallmessage")
    val smallMessage: String?,
    @SerializedName("contexturl")
    val contextUrl: String?,
    @SerializedName("contexturlname")
    val contextUrlName: String?,
    @SerializedName("timecreated")
    val timeCreated: Long?,
    @SerializedName("timecreatedpretty")
    val timeCreatedPretty: String?,
    var read: Boolean?,
    val deleted: Boolean?,
    @SerializedName("eventtype")
    val eventType: String?,
    @SerializedName("customdata")
    val data: String?
) {

    /**
     * Returns null when customdata is absent; otherwise it builds a new Gson on each call and
     * parses the string, so malformed JSON throws here rather than when the notification is
     * loaded.
     */
    fun getCustomData(): NotificationData? {
        return data?.let {
            Gson().fromJson(it, NotificationData::class.java)
        }
    }
}
