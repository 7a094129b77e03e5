/*
 * Callable that supplies a course's modules as a list for a module id. An empty moduleName yields
 * an error Observable. Otherwise the modules come from the view model's unitsByCourse cache, or
 * from a ModuleMapSource when they are not cached. They are mapped through ModuleMapMapper into a
 * fresh list, which is returned wrapped in Observable.just.
 */
package viewmodel

import io.reactivex.Observable
import app.content2.ModuleMapSource
import java.util.concurrent.Callable

class CourseModulesLoader<V>(val viewModel: CourseModulesViewModel,
                             val moduleName: String,
                             val moduleId: Long) : Callable<Observable<ArrayList<Any?>>> {

    override fun call(): Observable<ArrayList<Any?>> {

        when {
            moduleName.isEmpty() ->  return Observable.error<ArrayList<Any?>>(Exception())
            else -> {
                val result = ArrayList<Any?>()
                val store = viewModel.mCourseModulesRepositoryImpl
                val courseModules = store.unitsByCourse[moduleId]
                // Use the cached modules when present, otherwise load them
                val source = when {
                    // A missing key and a key mapped to null both fall through to ModuleMapSource.
                    store.unitsByCourse.containsKey(moduleId) && courseModules != null -> Observable.just(courseModules)
                    else -> Observable.create(ModuleMapSource(store, moduleId))
                }
                // No scheduler is applied, so the returned list contains what ModuleMapMapper
                // added only if the source emits synchronously here; later emissions fill the same
                // list object afterwards.
                source.map(ModuleMapMapper(this, result)).subscribe()
                return Observable.just(result)
            }
        }
    }
}
