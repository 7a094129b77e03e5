/*
 * Lists calendar events in a RecyclerView, one row per event. Each row shows the event name, the
 * course, a start time or a start-to-end range, and a date header where the day changes. Callers
 * fill the mutable events list. Each bound row gets a CalendarDayEventClickListener, which sends
 * taps back through eventClickListener.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.CalendarDayEventItem
import com.ixletix.online.campus.utils.Utils
import kotlinx.android.synthetic.main.item_calendar_first_event.view.*

class CalendarDayEventAdapter(val eventClickListener: EventClickCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // The caller owns and fills this list. The header logic compares each event with the one
    // before it, so list order decides where headers appear.
    val events: MutableList<CalendarDayEventItem> = arrayListOf()

    override fun getItemCount(): Int = events.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as EventViewHolder

        // If the position is out of range, getOrNull returns null and the row is left as it was.
        events.getOrNull(position)?.let { event ->
            holder.itemView.eventNameTextView.text = event.name
            holder.itemView.courseName.text = event.course.fullName

            val startDate = Utils.formatTime(event.timeStart * 1000)
            // Times are multiplied by 1000 to turn second timestamps into milliseconds. For
            // example, timeStart 3600 with duration 1800 formats 3600000 and 5400000 ms on two
            // lines, while a zero or negative duration shows only the start.
            if (event.timeDuration > 0) {
                val endDate = Utils.formatTime((event.timeStart + event.timeDuration) * 1000)
                holder.itemView.timeTextView.text = "$startDate - \n$endDate"
            } else {
                holder.itemView.timeTextView.text = startDate
            }

            viewHolder.itemView.itemLayout.setOnClickListener(CalendarDayEventClickListener(this, event))

            // The date header is shown only for the first event of each day
            if (position == 0) {
                holder.itemView.dateTextView.text = Utils.formatDate(event.timeStart * 1000)
                holder.itemView.dateTextView.visibility = View.VISIBLE
            } else {
                // Only the two-digit day of month is compared with the previous event, so "05"
                // against "05" hides the header and "05" against "06" shows it.
                val date = Utils.formatTimestamp(
                        event.timeStart * 1000,
                        "dd"
                )
                val previousDate = Utils.formatTimestamp(
                        events[position - 1].timeStart * 1000,
                        "dd"
                )

                if (date != previousDate) {
                    holder.itemView.dateTextView.text = Utils.formatDate(event.timeStart * 1000)
                    holder.itemView.dateTextView.visibility = View.VISIBLE
                } else {
                    // The header has to be hidden explicitly here, because a recycled view may
                    // still be showing one from an earlier binding.
                    holder.itemView.dateTextView.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_first_event, parent, false)
        return EventViewHolder(view)
    }

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface EventClickCallback {
        fun onEventClick(event: CalendarDayEventItem)
    }
}
