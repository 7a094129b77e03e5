/*
 * Holds one quiz attempt as read from JSON by Gson, where @SerializedName maps the server's
 * lowercase keys such as timestart to camelCase properties.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null; as a data
 * class, equality compares all fifteen fields.
 */
data class Attempt(
    val id: Long?,
    @SerializedName("quiz") val quizId: Long? = null,
    @SerializedName("userid") val userId: Long? = null,
    val attempt: Int? = null,
    @SerializedName("uniqueid") val uniqueId: Long? = null,
    val layout: String? = null,
    @SerializedName("currentpage") val currentPage: Int? = null,
    val preview: Int? = null,
    val state: String? = null,
    @SerializedName("timestart") val timeStart: Long? = null,
    @SerializedName("timefinish") val timeFinish: Long? = null,
    @SerializedName("timemodified") val timeModified: Long? = null,
    @SerializedName("timemodifiedoffline") val timeModifiedOffline: Long? = null,
    @SerializedName("timecheckstate") val timeCheckState: Long? = null,
    @SerializedName("sumgrades") val sumGrades: Float? = null
)
