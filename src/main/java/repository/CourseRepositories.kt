package repository

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import app.content2.CourseContentLoader
import app.content2.CourseFinder
import app.content2.CourseListLoader
import com.ixletix.online.campus.data.model.CourseModule

/** Other names of the course list and course content loaders and of the course lookup. */
typealias CoursesRepository = CourseListLoader
typealias CourseModulesRepository = CourseContentLoader
typealias CourseIdRequest = CourseFinder

/**
 * Emits the section (module) of the course whose id is moduleId and completes, or fails with
 * "No module found".
 */
class CourseModuleRequest(
    val repository: CourseModulesRepository,
    val courseId: Long,
    val moduleId: Long
) : ObservableOnSubscribe<CourseModule> {
    override fun subscribe(source: ObservableEmitter<CourseModule>) {
        repository.getModules(courseId).subscribe(Consumer<List<CourseModule>> { modules ->
            val module = modules.firstOrNull { it.id == moduleId }
            if (module != null) source.onNext(module) else source.onError(Exception("No module found"))
            source.onComplete()
        }, Consumer<Throwable> { error ->
            source.onError(error)
            source.onComplete()
        })
    }
}
