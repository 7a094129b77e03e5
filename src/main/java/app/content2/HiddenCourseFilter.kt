/*
 * Stores in the loader only the courses whose hidden flag is not true, so null counts as visible.
 */
package app.content2

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.Course

class HiddenCourseFilter(
    val loader: CourseListLoader
) : Consumer<List<Course>> {

    override fun accept(courses: List<Course>) {
        val staticCourses = courses.filter { it.hidden != true }
        loader.courses = staticCourses
    }
}
