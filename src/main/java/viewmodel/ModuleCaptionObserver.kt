/*
 * Receives a module name for one map entry and appends a caption, then the entry's filtered units,
 * to the shared captions list. Filtering always uses the view model's current moduleName, not the
 * received name.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.CourseModuleCaption
import com.ixletix.online.campus.data.model.CourseModuleUnit

class ModuleCaptionObserver(private val entry: Map.Entry<*, *>, private val moduleMapper: ModuleMapMapper) : Consumer<Any?> {
  override fun accept(a: Any?) {
    val moduleName: String = a as String

    // A name matching the current module, ignoring case, always gets its caption, even with no
    // units. Other modules are added only when units remain. For example, with current "Week 1":
    // "week 1" with no units adds only its caption, while "Week 2" with no units adds nothing.
    if (moduleName.equals(moduleMapper.courseModuleViewModel.moduleName, true)) {
      moduleMapper.captions.add(CourseModuleCaption(moduleName))

      val units: List<Any> = moduleMapper.courseModuleViewModel.run {
        viewModel.filterModuleUnits(entry as Map.Entry<*, Map<CourseModuleUnit?, List<CourseModuleUnit>?>>, this.moduleName)
      }

      if (units.isNotEmpty()) {
        moduleMapper.captions.addAll(units)
      }
    } else {
      moduleMapper.courseModuleViewModel.run {
        viewModel.filterModuleUnits(entry as Map.Entry<*, Map<CourseModuleUnit?, List<CourseModuleUnit>?>>, this.moduleName)
      }.apply {
        if (isNotEmpty()) {
          moduleMapper.captions.run {
            add(CourseModuleCaption(moduleName))
            addAll(this@apply)
          }
        }
      }
    }
  }
}
