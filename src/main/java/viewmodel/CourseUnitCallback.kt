/*
 * Posts a loaded course module unit to unitResult as a success; a value that is not a
 * CourseModuleUnit fails the cast.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class CourseUnitCallback<T>(private val courseViewModel: CourseViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val unit = t as CourseModuleUnit
        courseViewModel.unitResult.postValue(ViewModelActionState(LoadState.SUCCESS, unit, null, null, null))
    }
}
