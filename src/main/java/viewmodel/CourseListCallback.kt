/*
 * Consumer that casts the emitted value to a course list and sets it as a SUCCESS state on
 * CalendarViewModel2's courses LiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.data.model.Course
import io.reactivex.functions.Consumer

class CourseListCallback<T> (val viewModel: CalendarViewModel2) : Consumer<Any> {
    override fun accept(tData: Any) {
        viewModel.courses.value = ViewModelActionState(LoadState.SUCCESS, tData as List<Course>)
    }
}
