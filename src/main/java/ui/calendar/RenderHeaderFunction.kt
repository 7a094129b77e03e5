package ui.calendar

import android.widget.TextView
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.R
import java.util.Calendar
import calendar.util.c_2

class RenderHeaderFunction(private val calendarView: CalendarView) : (Int) -> Unit {

    override fun invoke(p1: Int) = renderHeader(p1, calendarView)

    private fun renderHeader(offset: Int, calendarView: CalendarView) {
        // Cloning keeps A unchanged while months are added. For example, an offset of 2 moves two
        // months forward and an offset of −1 moves one back.
        val calendar = calendarView.calendarProperties.A.clone() as Calendar
        with(calendar) { add(Calendar.MONTH, offset) }
        var needChangePage = false
        val setPageFunction = SetPageFunction(calendarView)
        calendarView.calendarProperties.apply {
            if (c_2.w(C, calendar)) {
                setPageFunction.setPage(offset + 1)
                needChangePage = true
            } else if (c_2.w(calendar, D)) {
                setPageFunction.setPage(offset - 1)
                needChangePage = true
            }
        }

        if (!needChangePage) {
            calendarView.findViewById<TextView>(R.id.currentDateLabel).text =
                c_2.t(calendar, calendarView.context)
            calendarView.apply {
                if (offset > g) {
                    calendarProperties.I?.a()
                } else if (offset < g) {
                    calendarProperties.H?.a()
                }
                // Stores the offset so the next call can tell whether paging went forward or back.
                g = offset
            }        }
    }
}
