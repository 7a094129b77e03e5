/*
 * Sets an ERROR state carrying the throwable's message on the calendar view model's courses
 * LiveData. setValue means this must run on the main thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class CourseErrorCallback<T>(private val viewModel: CalendarViewModel2) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        viewModel.courses.value = ViewModelActionState(LoadState.ERROR, null, (t as Throwable).message, exception = null)
    }
}
