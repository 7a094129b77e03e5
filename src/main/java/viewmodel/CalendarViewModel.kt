/*
 * Holds the calendar cache taken from the app component at construction, and the calendarEvents
 * LiveData that CalendarErrorHandler posts failures into.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.CalendarCache
import app.di.AppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.CalendarDayEventItem

class CalendarViewModel : BaseViewModel() {
    var calendarRepo: CalendarCache =
            OnlineCampusApplication.getAppComponent().calendarCache.get()
    val calendarEvents: MutableLiveData<ViewModelActionState<List<CalendarDayEventItem>>> = MutableLiveData()
}
