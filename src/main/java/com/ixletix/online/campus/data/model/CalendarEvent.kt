/*
 * Holds one calendar event as parsed by Gson. Every field is nullable, so a missing JSON key stays
 * null, and SerializedName maps the lowercase keys onto camel-case names.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * Time values stay as raw Long numbers, with no unit conversion here.
 */
data class CalendarEvent(
    val id: Long?,
    val name: String?,
    val description: String?,
    val instance: Long?,
    @SerializedName("descriptionformat")
    val descriptionFormat: Int?,
    @SerializedName("modulename")
    val moduleName: String?,
    @SerializedName("timestart")
    val timeStart: Long?,
    @SerializedName("timeduration")
    val timeDuration: Long?,
    @SerializedName("timesort")
    val timeSort: Long?,
    @SerializedName("timemodified")
    val timeModified: Long?,
    val visible: Int?,
    val course: Course?,
)
