/*
 * One calendar week, as a nullable list of CalendarDayItem entries.
 */
package com.ixletix.online.campus.data.model

data class CalendarWeekItem(
    val days: List<CalendarDayItem>?,
)
