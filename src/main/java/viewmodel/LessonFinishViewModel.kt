/*
 * Holds the web service repository taken from the app component at construction, a LiveData for
 * the finish-attempt response, and a lesson id that stays -1 until assigned.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentLessonFinishAttemptResponse

class LessonFinishViewModel : BaseViewModel() {
    var restApi: WebServiceRepository = OnlineCampusApplication.getAppComponent().webServiceRepository.get()
    val finishAttemptState: MutableLiveData<ViewModelActionState<ContentLessonFinishAttemptResponse>> = MutableLiveData()
    var lessonId: Long = -1
}
