package app.content2

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleUnit

/**
 * Maps the loaded modules to the units grouped under the heading unit unitId of module moduleId,
 * as fetchModules grouped them; an unknown heading gives an empty list.
 */
class CourseUnitFilter(
    val repository: CourseContentLoader,
    val courseId: Long,
    val moduleId: Long,
    val unitId: Long
) : Function<List<CourseModule>, List<CourseModuleUnit>> {
    override fun apply(modules: List<CourseModule>): List<CourseModuleUnit> {
        val groups = repository.unitsByCourse[courseId]?.get(moduleId) ?: return emptyList()
        return groups.entries.firstOrNull { it.key?.id == unitId }?.value ?: emptyList()
    }
}
