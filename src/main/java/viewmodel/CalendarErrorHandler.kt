package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/**
 * Logs the error, then posts ERROR carrying the throwable's message, which may be null.
 */
internal class CalendarErrorHandler<T>(private val viewModel: CalendarViewModel) : ia.b_2<Throwable> {
    override fun a(throwable: Throwable) {
        throwable.printStackTrace()
        viewModel.calendarEvents.postValue(ViewModelActionState(LoadState.ERROR, null, throwable.message, null, null))
    }
}
