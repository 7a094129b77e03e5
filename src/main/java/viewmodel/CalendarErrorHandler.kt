/*
 * On a failed calendar load, prints the stack trace and posts an ERROR state carrying the
 * throwable's message, which may be null, to calendarEvents.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class CalendarErrorHandler<T>(private val viewModel: CalendarViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        viewModel.calendarEvents.postValue(ViewModelActionState(LoadState.ERROR, null, throwable.message, null, null))
    }
}
