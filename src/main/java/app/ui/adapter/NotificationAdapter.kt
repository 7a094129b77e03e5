/*
 * Lists notifications, where a null entry stands for a loading row. getItemViewType maps null to
 * type 0 and anything else to type 1. onCreateViewHolder inflates the loading or notification
 * layout to match. Only notification rows are bound: each bind shows the subject in a read or
 * unread text view, sets the creation time, and attaches a click handler. That handler reports the
 * row to the listener and logs an analytics event.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.Notification

class NotificationAdapter(
        val listener: NotificationClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null entries mark loading placeholders, such as a trailing null while another page is
     * fetched.
     */
    var notifications: MutableList<Notification?> = mutableListOf()

    override fun getItemCount() = notifications.size

    /**
     * Type 0 is the loading row and type 1 is a notification. These values must match the cases in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val notification = notifications[position]
        return if (notification == null) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows need no binding and are skipped.
        if (holder is NotificationViewHolder) {
            val isLastPosition = position + 1 == itemCount
            val notification = notifications[position]

            if (isLastPosition) {
                holder.itemView.findViewById<View>(id.divider).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(id.divider).visibility = View.VISIBLE
            }
            // Two text views hold the subject, one for read and one for unread, and exactly one is
            // visible. A null notification would take the unread branch, but null entries get a
            // LoadingViewHolder instead.
            if (notification?.read == true) {
                // Only &nbsp; and &amp; are decoded, and the order matters. "&amp;nbsp;" becomes
                // the literal "&nbsp;". Reversed, it would become a space.
                val text = (notification.shortSubject ?: "").replace("&nbsp;", " ")
                holder.itemView.findViewById<MaterialTextView>(id.courseSectionNameRead).text = text.replace("&amp;", "&")
                holder.itemView.findViewById<MaterialTextView>(id.courseSectionNameRead).visibility = View.VISIBLE
                holder.itemView.findViewById<MaterialTextView>(id.courseSectionNameUnread).visibility = View.GONE
            } else {
                holder.itemView.findViewById<MaterialTextView>(id.courseSectionNameUnread).text = (notification
                        ?.shortSubject ?: "").replace("&nbsp;", " ").replace("&amp;", "&")
                holder.itemView.findViewById<MaterialTextView>(id.courseSectionNameRead).visibility = View.GONE
                holder.itemView.findViewById<MaterialTextView>(id.courseSectionNameUnread).visibility = View.VISIBLE
            }
            // timeCreatedPretty is shown as given, with no formatting here.
            holder.itemView.findViewById<MaterialTextView>(id.courseSectionModulesCount).text = notification?.timeCreatedPretty
            // A new click handler is attached on each bind and captures this notification.
            holder.itemView.findViewById<MaterialCardView>(id.item).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    notification?.let {
                        // layoutPosition is read when the tap happens, so it reflects any moves
                        // since the row was bound.
                        listener.onNotificationSelected(holder.layoutPosition, it)
                    }

                    // The analytics event is logged on every tap, including when no notification
                    // was sent to the listener.
                    AnalyticsTracker
                            .firebaseAnalytics
                            .logEvent(
                                    "notification_pressed",
                                    AnalyticsTracker.createItemBundle()
                            )
                }
            })
        }
    }

    interface NotificationClickListener {
        fun onNotificationSelected(position: Int, notification: Notification)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 1 falls back to the loading layout.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
                NotificationViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
        }
    }

    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
