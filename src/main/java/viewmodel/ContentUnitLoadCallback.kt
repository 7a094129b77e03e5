package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

class ContentUnitLoadCallback<T>(private val viewModel: CourseModuleViewModel) : ia.b_2<CourseModuleUnit> {
    override fun a(unit: CourseModuleUnit) {

        // Requires moduleTypeName. A null value throws NullPointerException before any state is
        // emitted.
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, unit, null, CampusContentUtils.moduleTypeOf(unit.moduleTypeName!!)))

    }
}
