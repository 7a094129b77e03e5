/*
 * Casts the emitted value to a list of courses and sets it as a SUCCESS state on coursesState. A
 * value that is not a list fails the cast, and setValue requires the main thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class CourseListSuccessCallback<T>(private val viewModel: CourseListViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {

        viewModel.coursesState
            .setValue(ViewModelActionState(LoadState.SUCCESS, t as List<Course>, null, null))

    }
}
