package app.content2

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.CourseModuleUnit

/**
 * Emits the unit unitId of the course through CourseContentLoader.findUnit; moduleId is not needed
 * for the lookup.
 */
class CourseUnitLoader(
    val repository: CourseContentLoader,
    val courseId: Long,
    val moduleId: Long,
    val unitId: Long
) : ObservableOnSubscribe<CourseModuleUnit> {
    override fun subscribe(source: ObservableEmitter<CourseModuleUnit>) {
        repository.findUnit(courseId, unitId).subscribe(Consumer<CourseModuleUnit> {
            source.onNext(it)
            source.onComplete()
        }, CourseContentLoader.UnitLoadErrorHandler<Throwable>(source))
    }
}
