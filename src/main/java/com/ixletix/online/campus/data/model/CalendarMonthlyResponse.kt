/*
 * Models a month as nullable weeks, each holding a nullable day list.
 */
package com.ixletix.online.campus.data.model

data class CalendarMonthlyResponse(
    val weeks: List<CalendarWeekItem>?,
)
