/*
 * Click listener that moves the CalendarView's pager forward one page. The pager is looked up by
 * id on every click, so it must exist inside calendarView.
 */
package ui.calendar

import android.view.View
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.R
import com.applandeo.materialcalendarview.extensions.CalendarViewPager

class NextMonthClickListener(private val calendarView: CalendarView): View.OnClickListener {

    override fun onClick(view: View) {
        val viewPager = calendarView.findViewById<CalendarViewPager>(R.id.calendarViewPager)
        viewPager.apply {
            currentItem += 1
        }
    }
}
