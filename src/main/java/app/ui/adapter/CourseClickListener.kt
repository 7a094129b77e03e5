/*
 * Passes a clicked course's id, as a Long, and its short name, or empty if null, to the grades
 * adapter's listener; courses without an id are ignored.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.Course

class CourseClickListener(
    private val owner: GradesAdapter,
    private val course: Course
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (course.id != null) owner.listener.onCourseClick(course.id.toLong(), course.shortName ?: "")
    }
}
