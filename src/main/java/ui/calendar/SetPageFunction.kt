/*
 * Moves the CalendarView's pager to an absolute position. As an (Int) -> Boolean, it can be passed
 * as a function, and it returns true whenever it returns.
 */
package ui.calendar

import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.R
import com.applandeo.materialcalendarview.extensions.CalendarViewPager

class SetPageFunction(private val calendarView: CalendarView): (Int) -> Boolean {

    override fun invoke(p1: Int): Boolean = setPage(p1)

    fun setPage(position: Int): Boolean {
        calendarView.findViewById<CalendarViewPager>(R.id.calendarViewPager).run {
            setCurrentItem(position)
        }
        return true
    }
}
