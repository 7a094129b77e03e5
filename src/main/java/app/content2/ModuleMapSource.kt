package app.content2

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.CourseModuleUnit

/**
 * Loads the course's modules, then emits the per-module grouping of units that the load cached
 * (module id to heading unit to its units).
 */
class ModuleMapSource(
    val repository: CourseContentLoader,
    val courseId: Long
) : ObservableOnSubscribe<Map<Long, MutableMap<CourseModuleUnit?, List<CourseModuleUnit>?>>> {
    override fun subscribe(source: ObservableEmitter<Map<Long, MutableMap<CourseModuleUnit?, List<CourseModuleUnit>?>>>) {
        repository.getModules(courseId).subscribe(Consumer {
            source.onNext(repository.unitsByCourse[courseId] ?: emptyMap())
            source.onComplete()
        }, Consumer<Throwable> {
            source.onError(it)
            source.onComplete()
        })
    }
}
