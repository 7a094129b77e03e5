/*
 * Click handler for a calendar event row that passes its event to the owning adapter's listener.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.CalendarDayEventItem

class CalendarEventClickListener(
    private val owner: CalendarDayEventsAdapter,
    private val event: CalendarDayEventItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.listener.onEventClick(event)
    }
}
