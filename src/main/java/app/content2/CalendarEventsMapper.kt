/*
 * Maps a CalendarEventsResponse into the shared cache. Non-null events replace the cached list,
 * null events leave it unchanged, and the result is an Observable over the cached list.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.CalendarEventsResponse

class CalendarEventsMapper<T, R>(val holder: CalendarEventCache) : Function<Any, Any> {

    override fun apply(t: Any): Any {
        val response = t as CalendarEventsResponse
        val events = response.events
        if (events != null) {
            holder.events.clear()
            holder.events.addAll(events)
        }
        return Observable.fromArray(holder.events)
    }

}
