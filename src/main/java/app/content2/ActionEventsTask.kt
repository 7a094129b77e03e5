package app.content2

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.CalendarEventsResponse

import app.analytics.AuthRetryRequest
import app.ui.adapter.HtmlUtils

import java.util.concurrent.Callable

/**
 * Loads action events sorted by time, starting from the current moment.
 */
internal class ActionEventsTask<V>(val calendarCache: CalendarEventCache) : Callable<fa.d_2<CalendarEventsResponse>> {

    override fun call(): fa.d_2<CalendarEventsResponse> {
        if (!HtmlUtils.hasConnection()) return ErrorObservable.of("No connection")
        val apiClient = calendarCache.apiClient
        // The start time is in seconds, so 1,700,000,000,123 ms becomes 1,700,000,000.
        val request = apiClient.api.getCalendarEvents("", "json", System.currentTimeMillis() / 1000,
            "core_calendar_get_action_events_by_timesort")
        return oa.b_2(AuthRetryRequest(request, apiClient.sessionStore, apiClient.api))
            .l(Schedulers.io())
            .h(AndroidSchedulers.mainThread())
    }
}
