/*
 * Builds one calendar grid cell per Date, setting the day icon and then the label style. getView
 * first handles the icon from a matching decorator. Then the first matching branch of an ordered
 * when picks the label style. For a selected day, the label view is stored on the matching
 * SelectedDay so later selection code can reach it. Two property objects are read: the adapter's
 * own calendarProperties, and the one held by calendarView.
 */
package app.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.calendar.view.CalendarConfig
import app.calendar.view.EventImage
import app.calendar.view.SelectedDay
import calendar.util.isEventDayWithLabelColor
import calendar.util.parseColor
import calendar.util.setDayColorsDefault
import calendar.util.setDayLabelBackground
import calendar.util.setupDayLabel
import com.applandeo.materialcalendarview.R
import com.applandeo.materialcalendarview.exceptions.InvalidCustomLayoutException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import ui.calendar.EventDay

class CalendarDayAdapter(
    context: Context, private val calendarView: BaseFragment,
    private val calendarProperties: CalendarConfig,
    list: List<Date?>, month: Int
) :
    ArrayAdapter<Date?>(context, calendarProperties.dayLayoutRes, list) {
    /**
     * Any negative month becomes 11, so -1 maps to December.
     */
    private val month: Int = if (month < 0) 11 else month

    /**
     * True only when the month matches and the date is within minDate and maxDate, both ends
     * included. A null bound is not checked.
     */
    private fun isInCurrentMonth(calendar: Calendar): Boolean {
        return calendar[Calendar.MONTH] == month && (calendarProperties.minDate == null || !calendar.before(
            calendarProperties.minDate
        )) && (calendarProperties.maxDate == null || !calendar.after(
            calendarProperties.maxDate
        ))
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var dayView = convertView
        // A recycled view is reused; a new one is inflated only when there is none.
        if (dayView == null)
            dayView = LayoutInflater.from(context).inflate(
                calendarProperties.dayLayoutRes,
                parent, false
            )
        val calendar = GregorianCalendar()
        // Every item must be a non-null Date, or this cast throws.
        calendar.time = (getItem(position) as Date)
        val img = dayView!!.findViewById<ImageView>(R.id.dayIcon)
        if (img != null) {
            if (calendarProperties.swipeEnabled) {
                val eventDay: EventDay? =
                    calendarProperties.decorators.find { it.calendar == calendar }
                eventDay?.let {
                    val deco = it.label
                    // Resource and drawable labels clear the icon. DefaultDateSelection leaves it
                    // as it is.
                    when (deco) {
                        is EventImage.ResourceImage -> {
                            img.setImageResource(0)
                        }
                        is EventImage.DrawableImage -> {
                            img.setImageDrawable(null)
                        }
                        is EventImage.DefaultDateSelection -> {
                            // leaves the icon as it is
                        }
                    }
                    // The icon is dimmed only for days that have a decorator.
                    if (!isInCurrentMonth(calendar) || calendarProperties.disabledDays.contains(calendar))
                        img.alpha = 0.12f
                }
            } else {
                // With swipe disabled, the icon is always hidden, whatever the decorators.
                img.visibility = View.GONE
            }
        }
        // Every custom day layout must contain this label.
        val dayLabel = dayView.findViewById<TextView?>(R.id.dayLabel)
            ?: throw InvalidCustomLayoutException

        // The first matching branch wins. Because the first branch runs before selection, a
        // selected day outside the month is not highlighted when week numbers are off.
        when {
            // Sets empty cell
            !isInCurrentMonth(calendar) && !calendarProperties.showWeekNumbers ->
                dayLabel.setDayColorsDefault(
                    if (calendarProperties.arrowColor == 0) parseColor(
                        calendarProperties.context,
                        R.color.nextMonthDayColor
                    ) else calendarProperties.arrowColor
                )
            // Selects cell
            calendarProperties.headerTextColor != 0 && calendarView.calendarProperties.selectedDays.contains(
                SelectedDay(
                    calendar, null
                )
            ) &&
                    (calendarProperties.showWeekNumbers || calendar[Calendar.MONTH] == month) ->{
                // Only the first SelectedDay with an equal calendar gets this label.
                calendarView.calendarProperties.selectedDays.firstOrNull { calendarDay:SelectedDay->
                        calendarDay.calendar==calendar }?.view=dayLabel
                    setDayLabelBackground(dayLabel, calendar, calendarProperties)
            }
            // Sets empty cell
            !isInCurrentMonth(calendar) && calendarProperties.showWeekNumbers -> if (!calendarView.calendarProperties.selectedDays.contains(
                    SelectedDay(calendar, null)
                )
            ) dayLabel.setDayColorsDefault(
                if (calendarProperties.arrowColor == 0) parseColor(
                    calendarProperties.context,
                    R.color.nextMonthDayColor
                ) else calendarProperties.arrowColor
            )
            // Disables disabled days
            calendarProperties.disabledDays.contains(calendar) -> dayLabel.setDayColorsDefault(
                if (calendarProperties.todayColor == 0) parseColor(
                    calendarProperties.context,
                    R.color.nextMonthDayColor
                ) else
                    calendarProperties.todayColor
            )
            // Sets event days
            isEventDayWithLabelColor(calendar, calendarProperties=calendarProperties ) -> setupDayLabel(calendar, dayLabel,calendarProperties=calendarProperties)
            // Sets regular days
            else -> setupDayLabel(calendar, dayLabel,calendarProperties=calendarProperties)
        }
        // Typeface and day number are set for every cell, whichever branch ran.
        dayLabel.typeface = calendarProperties.headerTypeface
        dayLabel.text = calendar[Calendar.DAY_OF_MONTH].toString()
        return dayView
    }
}
