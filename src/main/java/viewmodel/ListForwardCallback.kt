/*
 * Consumer that casts the emitted value to a course list and sets it as SUCCESS on
 * CourseListViewModel's reloadState.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ListForwardCallback<T> (val viewModel: CourseListViewModel) : Consumer<Any> {
    override fun accept(tData: Any) {
        viewModel.reloadState.value = ViewModelActionState(LoadState.SUCCESS, tData as List<Course>)
    }
}
