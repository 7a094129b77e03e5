/*
 * Holds the calendar repository taken from the application component and a LiveData carrying the
 * load state of one calendar day event item.
 */
package viewmodel

import app.analytics.ViewModelActionState
import app.di.AppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.CalendarDayEventItem
import androidx.lifecycle.MutableLiveData

class CalendarDayEventViewModel : BaseViewModel() {
    val repository = OnlineCampusApplication.getAppComponent().calendarRepositoryProvider.get()
    val calendarDayEvents = MutableLiveData<ViewModelActionState<CalendarDayEventItem>>()
}
