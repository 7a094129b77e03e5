/*
 * Holds the mutable settings and state the calendar view reads: date bounds, colours, sizes,
 * typefaces, layout and selector resources, listeners, and the sets of event, disabled, blocked
 * and selected days. Only the context is public; every other field is internal. findDay looks up
 * an event day by comparing calendars normalised to midnight. resolveSelectionColor falls back to
 * a default colour resource when no selection colour was set.
 */
package app.calendar.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import calendar.util.parseColor
import calendar.util.setMidnight
import com.applandeo.materialcalendarview.R
import java.util.Calendar
import calendar.listener.DateSelector
import calendar.listener.DayStyle
import calendar.listener.MonthChangeListener
import ui.calendar.CalendarDay
import ui.calendar.EventDay

/**
 * Runtime configuration for [CalendarView].
 */
class CalendarConfig(
    val context: Context
) {
    internal var minDate: Calendar? = null
    internal var maxDate: Calendar? = null
    internal var headerTextColor: Int = 0
    internal var weekdayTextColor: Int = 0
    internal var weekdayColor: Int = 0
    internal var dayTextColor: Int = 0
    internal var disabledDayTextColor: Int = 0
    internal var selectionColor: Int = 0
    internal var firstDayColor: Int = 0
    internal var todayColor: Int = 0
    internal var dayTextSize: Float = 0F
    internal var dayHeight: Int = 0
    internal var dayWidth: Int = 0
    internal var dayPadding: Int = 0
    internal var headerHeight: Int = 0
    internal var headerTextSize: Int = 0
    internal var arrowPadding: Int = 0
    internal var arrowColor: Int = 0
    internal var selectedDayTextColor: Int = 0
    internal var headerTypeface: Typeface? = null
    internal var dayTypeface: Typeface? = null
    internal var dayLayoutRes: Int = R.layout.calendar_view_day
    internal var selectorRes: Int = R.drawable.background_color_circle_selector
    internal var swipeEnabled: Boolean = false
    internal var enabled: Boolean = true
    internal var showArrows: Boolean = false
    internal var previousArrow: Drawable? = null
    internal var nextArrow: Drawable? = null
    internal var showWeekNumbers: Boolean = false
    internal var dateSelector: DateSelector? = null
    internal var rangeSelector: MonthChangeListener? = null
    internal var pageSelector: MonthChangeListener? = null
    internal var eventProvider: ((Calendar) -> List<CalendarDay>)? = null
    internal var dayStyle: DayStyle? = null
    /**
     * Captured once when the config is built and passed through setMidnight, so it keeps that
     * value for the life of the config.
     */
    internal val today: Calendar = Calendar.getInstance().apply { setMidnight() }
    /**
     * Defaults to the first day of the week that today's Calendar instance reports for the default
     * locale.
     */
    internal var firstDayOfWeek: Int = today.firstDayOfWeek
    internal var decorators: MutableSet<EventDay> = mutableSetOf()
    internal var eventDays: MutableList<CalendarDay> = arrayListOf()
    internal var disabledDays: List<Calendar> = arrayListOf()
    internal var blockedDays: List<Calendar> = arrayListOf()
    /**
     * SelectedDay equality ignores the view, so this set keeps at most one entry per calendar day.
     */
    internal var selectedDays: MutableSet<SelectedDay> = mutableSetOf()

    /**
     * Calls setMidnight on each stored event calendar and on the argument itself, then returns the
     * first event day whose calendar equals the argument, or null.
     */
    fun findDay(calendar: Calendar): CalendarDay? = eventDays.find {
        it.calendar.setMidnight()
        calendar.setMidnight()
        it.calendar == calendar
    }

    /**
     * Zero counts as unset; in that case the defaultColor resource is resolved through the
     * context.
     */
    internal fun resolveSelectionColor() = if (selectionColor == 0) context.parseColor(R.color.defaultColor) else selectionColor
}
