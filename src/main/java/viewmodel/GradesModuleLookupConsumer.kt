/*
 * Publishes the units of the first module whose id equals moduleId as SUCCESS on unitsResult. If
 * no module matches, it still reports SUCCESS, with an empty list.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.GradesModuleItem
import com.ixletix.online.campus.utils.LoadState

class GradesModuleLookupConsumer<T>(val viewModel: GradesSearchViewModel2, val moduleId: String) : Consumer<List<GradesModuleItem>> {

    override fun accept(result: List<GradesModuleItem>) {
        result.forEach { moduleItem ->
            if (moduleItem.id != moduleId) return@forEach
            viewModel.unitsResult.setValue(ViewModelActionState(LoadState.SUCCESS, moduleItem.units, null, null))
            return
        }
        viewModel.unitsResult.setValue(ViewModelActionState(LoadState.SUCCESS, emptyList(), null, null))
    }
}
