/*
 * Click handler for a calendar event row that opens the modules screen of the event's course in a
 * new task.
 */
package app.campus.listeners

import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.CalendarEventActivity
import com.ixletix.online.campus.activity.CourseModulesActivity
import com.ixletix.online.campus.data.model.CalendarDayEventItem

class CalendarCourseClickListener(
    val activity: CalendarEventActivity,
    val item: CalendarDayEventItem,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.startActivity(
            CourseModulesActivity.createIntent(activity, item.course.id ?: -1L)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        )
    }
}
