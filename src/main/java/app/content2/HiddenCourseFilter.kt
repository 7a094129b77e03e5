package app.content2

import com.ixletix.online.campus.data.model.Course

class HiddenCourseFilter(
    val loader: CourseListLoader
) : ia.b_2<List<Course>> {

    override fun a(courses: List<Course>) {
        // A null hidden flag counts as visible. Only true is dropped.
        val staticCourses = courses.filter { it.hidden != true }
        loader.courses = staticCourses
    }
}
