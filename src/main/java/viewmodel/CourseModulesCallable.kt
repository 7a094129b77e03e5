/*
 * When called, picks the stream of course module units. With an empty unitsFilter it asks the view
 * model's repository directly; otherwise it emits through CourseUnitsFilter, which receives this
 * callable.
 */
package viewmodel

import io.reactivex.Observable
import com.ixletix.online.campus.data.model.CourseModuleUnit
import java.util.concurrent.Callable

class CourseModulesCallable(val viewModel: CourseViewModel, val unitsFilter: String, val courseId: Long, val moduleType: Long) : Callable<Observable<List<CourseModuleUnit?>>> {
    override fun call(): Observable<List<CourseModuleUnit?>> {
        return if (unitsFilter.isEmpty())
            viewModel.courseModulesRepository.getUnits(courseId, moduleType, false)
        else
            Observable.create(CourseUnitsFilter(this))
    }
}
