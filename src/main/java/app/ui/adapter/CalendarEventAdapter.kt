/*
 * Binds calendar events to item_calendar_event rows, showing the event name, course name, a module
 * icon and how long until the event starts. Each bind looks up the row's child views by id and
 * attaches a new CalendarEventClickListener2, which calls back into this adapter's listener. The
 * caller replaces the events list by assignment. Nothing in this adapter signals the RecyclerView
 * after that.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.campus.ConversationSelectListener
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.CalendarEvent
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class CalendarEventAdapter(
        val listener: ConversationSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemCount reads this list's size directly, so a newly assigned list takes effect once the
     * RecyclerView re-queries the adapter.
     */
    var events: List<CalendarEvent> = mutableListOf()

    override fun getItemCount() = events.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates CalendarEventViewHolder. Any
        // other holder type would throw ClassCastException here.
        holder as CalendarEventViewHolder
        val event = events[position]
        val moduleType = CampusContentUtils.moduleTypeOf(event.moduleName)

        // Only the last row hides its divider. With 3 events, position 2 gives 3 == itemCount, so
        // the divider is GONE. Both branches set visibility because recycled rows keep their
        // earlier state.
        if (position + 1 == itemCount) {
            holder.itemView.findViewById<View>(id.divider).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(id.divider).visibility = View.VISIBLE
        }

        event.timeStart?.let { timeStart ->
            val textView = holder.itemView.findViewById<MaterialTextView>(id.timeStart)
            // timeStart is in seconds and the clock is in milliseconds. A start 90 s from now
            // gives 90000, and 90 is passed to formatDuration.
            val duration = timeStart * 1000L - System.currentTimeMillis()
            val durationText = when {
                // A negative value means the start time has passed. Exactly zero still takes the
                // "due" branch.
                duration < 0 -> "Past"
                else -> holder.itemView.context.resources.getString(
                        R.string.dashboard_activities_due,
                        Utils.formatDuration(holder.itemView.context, duration / 1000)
                )
            }
            textView.text = durationText
        }

        holder.itemView.findViewById<MaterialTextView>(id.mainText).text = event.name?.fromHtml()?.trim()
        holder.itemView.findViewById<AppCompatImageView>(id.picture).setImageResource(moduleType.iconRes)
        holder.itemView.findViewById<MaterialTextView>(id.courseName).text = event.course?.fullName?.fromHtml()?.trim()
        holder.itemView.setOnClickListener(CalendarEventClickListener2(this, event))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_event, parent, false)
        return CalendarEventViewHolder(view)
    }

    class CalendarEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
