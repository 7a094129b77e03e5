/*
 * Shows a day's calendar events in a RecyclerView, one row per entry of the public events list,
 * with the event name, course name and either a start time or a start and end time. Each bind
 * attaches a CalendarEventClickListener, which passes that row's item to the listener given to the
 * constructor.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.CalendarDayEventItem
import com.ixletix.online.campus.utils.Utils
import kotlinx.android.synthetic.main.item_calendar_details.view.*

class CalendarDayEventsAdapter(
    val listener: CalendarEventListener
) : RecyclerView.Adapter<CalendarDayEventsAdapter.CalendarEventViewHolder>() {
    val events = mutableListOf<CalendarDayEventItem>()

    override fun getItemCount(): Int = events.size

    override fun onBindViewHolder(holder: CalendarEventViewHolder, position: Int) {
        val item = events[position]

        holder.itemView.eventNameTextView.text = item.name
        holder.itemView.courseName.text = item.course.fullName
        val utils = Utils.instance
        // Event times are given in seconds, the formatter expects milliseconds
        val eventStartTime = utils.formatTime(item.timeStart * 1000)
        // A positive duration adds an end time on a second line; for example, start 3600 and
        // duration 1800 are formatted as 3,600,000 and 5,400,000 ms.
        if (item.timeDuration > 0) {
            val eventEndTime = utils.formatTime((item.timeStart + item.timeDuration) * 1000)
            holder.itemView.timeTextView.text = "$eventStartTime - \n$eventEndTime"
        } else {
            holder.itemView.timeTextView.text = eventStartTime
        }
        holder.itemView.itemLayout.setOnClickListener(CalendarEventClickListener(this, item))

        // Hides the divider only under the last row; it is set on every bind because recycled rows
        // keep their earlier visibility.
        holder.itemView.dividerView.isGone = position == itemCount - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarEventViewHolder =
        CalendarEventViewHolder(ViewInflater.inflate(parent, "parent", R.layout.item_calendar_details, parent, false))

    interface CalendarEventListener {
        fun onEventClick(event: CalendarDayEventItem)
    }

    class CalendarEventViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
