/*
 * Posts a loaded CourseModuleUnit list as SUCCESS on unitsResult. postValue lets this run off the
 * main thread and delivers the value on it later.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ListResultCallback(private val viewModel: CourseViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        viewModel.unitsResult.postValue(
            ViewModelActionState(
                LoadState.SUCCESS,
                value as List<CourseModuleUnit>
            )
        )
    }
}
