/*
 * Holds the API client that ActionEventsTask reads, alongside a mutable list of calendar events.
 */
package app.content2

import com.ixletix.online.campus.data.model.CalendarEvent

import app.messages.WebServiceRepository

class CalendarEventCache(val apiClient: WebServiceRepository) {
    var events = mutableListOf<CalendarEvent>()
}
