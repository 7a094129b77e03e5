/*
 * Receives the loaded calendar days and publishes to calendarEvents the events of the day whose
 * mDay equals dayOfMonth as SUCCESS. When no day matches, it publishes ERROR with the localized
 * failure message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.CalendarDayItem
import com.ixletix.online.campus.utils.LoadState

class CalendarEventsCallback<T>(private val viewModel: CalendarViewModel, private val dayOfMonth: Int) : Consumer<List<CalendarDayItem>> {
    override fun accept(calendarDays: List<CalendarDayItem>) {

            for (calendarDay in calendarDays.filter { it.mDay == dayOfMonth }) {

                when {
                    // Only the first matching day is examined; when its events are null the method
                    // returns without posting any state, so observers keep the previous one.
                    calendarDay.events == null -> return
                    else -> {
                        viewModel.calendarEvents.postValue(ViewModelActionState(LoadState.SUCCESS, calendarDay.events, null, null))
                        return
                    }
                }
            }
        viewModel.calendarEvents.postValue(ViewModelActionState(LoadState.ERROR, null, viewModel.context.getString(R.string.something_went_wrong)))
    }
}
