/*
 * Click handler for a calendar event row that opens ContentActivity for the item's instance within
 * the calendar activity's course, passing null as the last argument.
 */
package app.campus.listeners

import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.CalendarEventActivity
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.data.model.CalendarDayEventItem

class CalendarContentClickListener(
    val activity: CalendarEventActivity,
    val item: CalendarDayEventItem,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Assigning flags replaces any flags createIntent set, so the launched intent carries only
        // FLAG_ACTIVITY_NEW_TASK.
        activity.startActivity(
            ContentActivity.createIntent(activity, activity.courseId, item.instance, null)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        )
    }
}
