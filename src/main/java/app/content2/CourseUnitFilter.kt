package app.content2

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
) : ia.d_2<List<CourseModule>, List<CourseModuleUnit>> {
    override fun a(modules: List<CourseModule>): List<CourseModuleUnit> {
        val groups = repository.unitsByCourse[courseId]?.get(moduleId) ?: return emptyList()
        return groups.entries.firstOrNull { it.key?.id == unitId }?.value ?: emptyList()
    }
}
