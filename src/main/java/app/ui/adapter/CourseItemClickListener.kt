/*
 * Forwards a course row click to the adapter's CourseClickListener with the course id as a Long; a
 * course with a null id is ignored.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.Course

class CourseItemClickListener(
        private val adapter: CourseListAdapter,
        private val course: Course
) : View.OnClickListener {
    override fun onClick(v: View) {
        course.id?.let { adapter.clickListener.onCourseClick(it.toLong()) }
    }
}
