/*
 * Wraps a nullable list of events in the shared BaseResponse fields.
 */
package com.ixletix.online.campus.data.model

data class CalendarEventsResponse(
    val events: List<CalendarEvent>?,
) : BaseResponse()
