/*
 * Returns the first course whose non-null id equals courseId, or null when the list is empty or
 * has no match.
 */
package app.content2

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.Course

class CourseFinder(
    val courseId: Long
) : Function<List<Course>, Course?> {

    override fun apply(courses: List<Course>): Course? {
        for (course in courses) {
            if (course.id != null && course.id == courseId) {
                return course
            }
        }
        return null
    }
}
