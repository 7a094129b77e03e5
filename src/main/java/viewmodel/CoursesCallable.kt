/*
 * Builds the course stream when it is called. With an empty search it returns all fetched courses.
 * Otherwise the result is mapped through CourseNameFilter, which receives this callable and so has
 * access to its search text.
 */
package viewmodel

import com.ixletix.online.campus.data.model.Course
import io.reactivex.Observable
import java.util.concurrent.Callable

class CoursesCallable<V>(private val owner: CourseListViewModel, val search: String) : Callable<Observable<out Any>> {
    @Throws(Exception::class)
    override fun call(): Observable<out Any> {
        return if (search.isEmpty())
            owner.mCoursesRepositoryImpl.fetchCourses()
        else
            owner.mCoursesRepositoryImpl.fetchCourses()
                .map(CourseNameFilter<Any, Any>(this))
    }
}
