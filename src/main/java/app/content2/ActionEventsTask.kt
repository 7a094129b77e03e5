/*
 * Requests the calendar action events sorted by time through the cache's API client, failing at
 * once with a "No connection" error when offline; the request runs on the io scheduler and results
 * arrive on the Android main thread.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.CalendarEventsResponse

import app.analytics.AuthRetryRequest
import app.ui.adapter.HtmlUtils

import java.util.concurrent.Callable

internal class ActionEventsTask<V>(val calendarCache: CalendarEventCache) : Callable<Observable<CalendarEventsResponse>> {

    override fun call(): Observable<CalendarEventsResponse> {
        if (!HtmlUtils.hasConnection()) return ErrorObservable.of("No connection")
        val apiClient = calendarCache.apiClient
        // The timestamp argument is the current time in whole seconds, from milliseconds divided
        // by 1000.
        val request = apiClient.api.getCalendarEvents("", "json", System.currentTimeMillis() / 1000,
            "core_calendar_get_action_events_by_timesort")
        return Observable.create(AuthRetryRequest(request, apiClient.sessionStore, apiClient.api))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
