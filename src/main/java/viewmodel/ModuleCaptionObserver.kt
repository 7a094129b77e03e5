package viewmodel

import com.ixletix.online.campus.data.model.CourseModuleCaption

class ModuleCaptionObserver(private val entry: Map.Entry<*, *>, private val moduleMapper: ModuleMapMapper) : ia.b_2<Any> {
  override fun a(a: Any?) {
    val moduleName: String = a as String

    // The matching module (case ignored) gets its caption even with no units. Other modules get a
    // caption only when they have units.
    if (moduleName.equals(moduleMapper.courseModuleViewModel.moduleName, true)) {
      moduleMapper.captions.add(CourseModuleCaption(moduleName))

      val units: List<CourseModuleCaption> = moduleMapper.courseModuleViewModel.run {
        CourseModulesViewModel.filterModuleUnits(viewModel, entry, this.moduleName)
      }

      if (units.isNotEmpty()) {
        moduleMapper.captions.addAll(units)
      }
    } else {
      moduleMapper.courseModuleViewModel.run {
        CourseModulesViewModel.filterModuleUnits(viewModel, entry, this.moduleName)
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
