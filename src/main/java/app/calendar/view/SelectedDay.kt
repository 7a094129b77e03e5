/*
 * Pairs a selected date with an optional view. It compares equal to another SelectedDay or a
 * Calendar on the same year, month and day, ignoring time and view.
 */
package app.calendar.view

import android.view.View
import java.util.Calendar

internal data class SelectedDay(
    val calendar: Calendar,
    var view: View? = null
) {
    fun isSameDay(date1: Calendar, date2: Calendar): Boolean = (
            date1[Calendar.DAY_OF_MONTH] == date2[Calendar.DAY_OF_MONTH] &&
                    date1[Calendar.MONTH] == date2[Calendar.MONTH] &&
                    date1[Calendar.YEAR] == date2[Calendar.YEAR]
            )

    override fun equals(other: Any?): Boolean = when (other) {
        is SelectedDay -> isSameDay(calendar, other.calendar)
        is Calendar -> isSameDay(calendar, other)
        else -> super.equals(other)
    }

    /**
     * Mixes the same three fields that equals checks: year Y, month M and day D give
     * 31*(31*Y+M)+D.
     */
    override fun hashCode(): Int =
        31 * (31 * calendar[Calendar.YEAR] + calendar[Calendar.MONTH]) + calendar[Calendar.DAY_OF_MONTH]
}
