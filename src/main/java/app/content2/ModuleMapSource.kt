package app.content2

import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import com.ixletix.online.campus.data.model.CourseModuleUnit

/**
 * Loads the course's modules, then emits the per-module grouping of units that the load cached
 * (module id to heading unit to its units).
 */
class ModuleMapSource(
    val repository: CourseContentLoader,
    val courseId: Long
) : fa.f_2<Map<Long, MutableMap<CourseModuleUnit?, List<CourseModuleUnit>?>>> {
    override fun a(source: fa.e_2<Map<Long, MutableMap<CourseModuleUnit?, List<CourseModuleUnit>?>>>) {
        repository.getModules(courseId).j(Consumer {
            source.f(repository.unitsByCourse[courseId] ?: emptyMap())
            source.c()
        }, Consumer<Throwable> {
            source.d(it)
            source.c()
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }
}
