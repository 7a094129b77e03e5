package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState

class ListResultConsumer2<T>(val viewModel: CourseViewModel) : ia.b_2<List<T>> {

    override fun a(result: List<T>) {
        // Any list, even an empty one, is published as success on moduleUnitsResult.
        viewModel.moduleUnitsResult.setValue(ViewModelActionState(LoadState.SUCCESS, result as List<CourseModuleUnit>, null, null))
    }
}
