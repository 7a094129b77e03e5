/*
 * Keeps courses whose full or short name contains the CoursesCallable's search text, ignoring
 * case; courses with both names null are dropped.
 */
package viewmodel

import com.ixletix.online.campus.data.model.Course
import io.reactivex.functions.Function

class CourseNameFilter<T, R> (val viewModel: CoursesCallable<*>) : Function<Any, Any> {
    override fun apply(o: Any): Any {
        val list = o as List<Course>
        return list.filter { it.fullName?.contains(viewModel.search, ignoreCase = true) == true || it.shortName?.contains(viewModel.search, ignoreCase = true) == true }
    }
}
