/*
 * Represents one day of a calendar view, with today and weekend flags and that day's events.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * events is nullable, so a day whose JSON lacks the key yields null rather than an empty list.
 */
data class CalendarDayItem(
    @SerializedName("mday") val mDay: Int,
    @SerializedName("wday") val wDay: Int,
    val year: Int,
    @SerializedName("yday") val yDay: Int,
    @SerializedName("istoday") val isToday: Boolean,
    @SerializedName("isweekend") val isWeekend: Boolean,
    val timestamp: Long,
    val events: List<CalendarDayEventItem>?
)
