/*
 * Wraps the repository's unit list for the owner's course and module type as a one-shot
 * observable. It passes on only the units whose name or module type name contains the owner's
 * filter text, ignoring case; null fields never match. Repository errors reach the emitter through
 * ErrorForwarder.
 */
package viewmodel

import com.ixletix.online.campus.data.model.CourseModuleUnit
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

internal class CourseUnitsFilter(private val owner: CourseModulesCallable) : ObservableOnSubscribe<List<CourseModuleUnit?>> {

    override fun subscribe(source: ObservableEmitter<List<CourseModuleUnit?>>) {

        owner.viewModel.courseModulesRepository.getUnits(owner.courseId,owner.moduleType,true)
            .subscribe({ units->
                val filterList = units.filter { unit->
                    unit?.name != null && unit.name!!.contains(owner.unitsFilter, true) ||
                            unit?.moduleTypeName != null && unit.moduleTypeName!!.contains(owner.unitsFilter, true)
                }

                // Emits the filtered list once and then completes; an empty list is still emitted
                // when nothing matches.
                source.onNext(filterList)
                source.onComplete()
            },ErrorForwarder(source))

    }

    private class ErrorForwarder<T>(private val emitter: ObservableEmitter<T>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            emitter.onError(e)
            emitter.onComplete()
        }
    }
}
