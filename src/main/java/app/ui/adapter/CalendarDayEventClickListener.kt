/*
 * Click listener that passes the calendar event captured at bind time to the adapter's
 * eventClickListener.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.CalendarDayEventItem

class CalendarDayEventClickListener(private val adapter: CalendarDayEventAdapter, private val event: CalendarDayEventItem) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.eventClickListener.onEventClick(event)
    }
}
