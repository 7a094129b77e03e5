/*
 * Holds LiveData for a course list and for its reload, and takes a CourseListLoader from the
 * application's dependency component when the view model is constructed.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Course
import app.content2.CourseListLoader
import app.di.AppComponent
import androidx.lifecycle.MutableLiveData

class CourseListViewModel : BaseViewModel() {
    val coursesState = MutableLiveData<ViewModelActionState<List<Course>>>()
    val reloadState = MutableLiveData<ViewModelActionState<List<Course>>>()

    var mCoursesRepositoryImpl: CourseListLoader

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        val dataStorage = appComponent.dataStorageProvider.get()
        val restApiHelper = appComponent.webServiceRepositoryProvider.get()
        // The loader is fetched once per view model instance, inside init, so it is set before any
        // other member can use it.
        mCoursesRepositoryImpl = appComponent.courseListLoaderProvider.get()
    }
}
