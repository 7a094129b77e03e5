/*
 * Turns a failed course-list request into an ERROR state posted to the target's course state,
 * carrying only the throwable's message, which may be null.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class CourseListErrorConsumer(private val target: CourseListViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        target.coursesState.postValue(ViewModelActionState<List<Course>>(LoadState.ERROR, data = null, message = throwable.message, exception = null))
    }
}
