/*
 * Publishes a received list as SUCCESS on the view model's moduleUnitsResult.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState

class ListResultConsumer2<T>(val viewModel: CourseViewModel) : Consumer<List<T>> {

    override fun accept(result: List<T>) {
        // setValue requires the main thread, so the source must emit there.
        viewModel.moduleUnitsResult.setValue(ViewModelActionState(LoadState.SUCCESS, result as List<CourseModuleUnit>, null, null))
    }
}
