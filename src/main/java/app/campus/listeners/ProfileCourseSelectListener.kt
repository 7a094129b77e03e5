/*
 * Course list click handler on the profile screen that opens CourseModulesActivity for the chosen
 * course id.
 */
package app.campus.listeners

import android.content.Intent
import app.ui.adapter.CourseListAdapter
import com.ixletix.online.campus.activity.CourseModulesActivity
import com.ixletix.online.campus.activity.ProfileActivity

class ProfileCourseSelectListener(
    val owner: ProfileActivity,
) : CourseListAdapter.CourseClickListener {
    override fun onCourseClick(courseId: Long) {
        val context = owner
        val intent = CourseModulesActivity.createIntent(context, courseId)
        // Assignment replaces any flags createIntent set, leaving only FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
