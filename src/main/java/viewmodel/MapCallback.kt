/*
 * Stores the Long-keyed map of GradesItem values in gradesByCourse. It then posts success to
 * loadState, with true as the data rather than the map itself.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.GradesItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class MapCallback<T>(private val mapViewModel: CoursesViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val data = t as Map<Long, GradesItem>
        mapViewModel.gradesByCourse = data
        mapViewModel.loadState.postValue(
                ViewModelActionState(LoadState.SUCCESS, true, null, null, null))
    }
}
