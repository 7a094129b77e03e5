package app.content2

import com.ixletix.online.campus.data.model.CalendarEventsResponse

class CalendarEventsMapper<T, R>(val holder: CalendarEventCache) : ia.d_2<Any, Any> {

    override fun a(t: Any): Any {
        val response = t as CalendarEventsResponse
        val events = response.events
        // A null events list keeps the previous events; otherwise the held list is replaced, not
        // appended to.
        if (events != null) {
            holder.events.clear()
            holder.events.addAll(events)
        }
        return fa.d_2.e(holder.events)
    }

}
