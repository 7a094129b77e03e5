/*
 * For each entry of the received map, it fetches the modules for the loader's moduleId and maps
 * them to the name for that entry's Number key. A ModuleCaptionObserver then fills the shared
 * captions list.
 */
package viewmodel

import io.reactivex.functions.Function
import app.content2.ModuleNameById
import com.ixletix.online.campus.data.model.CourseModuleCaption

class ModuleMapMapper(val courseModuleViewModel: CourseModulesLoader<*>, val captions: MutableList<Any?>) : Function<Any, Any> {
  override fun apply(a: Any): Any {
    (a as Map<*, *>).entries.forEach { entry ->
      courseModuleViewModel.run {
        viewModel.mCourseModulesRepositoryImpl.getModules(moduleId)
      }.map(
        ModuleNameById<Any, Any>((entry.key as Number).toLong())
      ).subscribe(
        ModuleCaptionObserver(entry, this)
      )
    }
    // Returns Unit; the results arrive only through captions.
    return Unit
  }
}
