package app.content2

import io.reactivex.Observable
import app.messages.WebServiceRepository
import com.ixletix.online.campus.data.model.CalendarDayEventItem
import com.ixletix.online.campus.data.model.CalendarDayItem

/**
 * Calendar data of the signed-in user, kept for the calendar screens.
 */
class CalendarCache(val restApiHelper: WebServiceRepository) {

    /** The events still to come in the last month loaded, by course id (0 = all), in start order. */
    val upcomingByCourse = HashMap<Long, List<CalendarDayEventItem>>()

    /** Every event loaded so far, by id: the event screen takes its event from here. */
    val eventsCache = HashMap<Long, CalendarDayEventItem>()

    /** The days of a month (0-based, as Calendar.MONTH) for a course (0 = all); their events are kept. */
    fun getCourseEvents(courseId: Long, month: Int, year: Int): Observable<List<CalendarDayItem>> =
        restApiHelper.getCalendarMonthlyView(courseId, year, month + 1)
            .map { response -> response.weeks.orEmpty().flatMap { it.days.orEmpty() } }
            .doOnNext { days -> days.forEach { day -> day.events?.forEach { eventsCache[it.id] = it } } }

    /** The days of the month that have events; the ones still to come become the course's upcoming list. */
    fun loadMonth(courseId: Long, month: Int, year: Int): Observable<List<CalendarDayItem>> =
        getCourseEvents(courseId, month, year)
            .map { days -> days.filter { !it.events.isNullOrEmpty() } }
            .doOnNext { days ->
                val now = System.currentTimeMillis() / 1000
                upcomingByCourse[courseId] = days.flatMap { it.events.orEmpty() }
                    .filter { it.timeStart >= now }.sortedBy { it.timeStart }
            }
}
