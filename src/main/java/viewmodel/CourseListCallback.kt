package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import ia.Consumer

class CourseListCallback<T> (val viewModel: CalendarViewModel2) : Consumer<Any> {
    override fun accept(tData: Any) {
        viewModel.coursesLiveData.value = ViewModelActionState(LoadState.SUCCESS, tData as List<CourseForCalendar2>)
    }
}
