/*
 * Publishes a loaded course module unit as a SUCCESS state on statusLiveData, tagged with the
 * module type that CampusContentUtils derives from the unit's type name.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

class ContentUnitLoadCallback<T>(private val viewModel: CourseModuleViewModel) : Consumer<CourseModuleUnit> {
    override fun accept(unit: CourseModuleUnit) {

        // moduleTypeName must be non-null; a null name throws NullPointerException here and
        // nothing is posted.
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, unit, null, CampusContentUtils.moduleTypeOf(unit.moduleTypeName!!)))

    }
}
