/*
 * Loads the course list and then the grades, and reports progress through loadState. loadCourses
 * sets LOADING, stores the fetched courses and only then subscribes to a GradesFetcher over the
 * grades repository. MapCallback takes that result and CoursesErrorHandler takes its failure. A
 * failed course fetch sets ERROR directly and never starts the grades request. Both subscriptions
 * are held in disposables.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.CourseListLoader
import app.content2.GradesFetcher
import app.content2.GradesRepository
import app.di.AppComponentImpl
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.GradesItem
import com.ixletix.online.campus.utils.LoadState

class CoursesViewModel : BaseViewModel() {
    lateinit var mCoursesRepositoryImpl :CourseListLoader
    lateinit var mGradesRepositoryImpl: GradesRepository
    /**
     * Written with setValue, so every write must happen on the main thread.
     */
    val loadState = MutableLiveData<ViewModelActionState<Boolean?>>()
    var courses: List<Course>? = null
    var gradesByCourse: Map<Long, GradesItem>? = null

    init {
        // Both repositories are taken from the application component at construction, so they are
        // set before loadCourses can run.
        val component = OnlineCampusApplication.getAppComponent()
        mCoursesRepositoryImpl = component.coursesRepositoryProvider.get()
        mGradesRepositoryImpl = component.gradesRepositoryProvider.get()
    }

    fun loadCourses() {
        loadState.setValue(ViewModelActionState(status = LoadState.LOADING))
        // The grades subscription is created inside the course success callback, so grades are
        // requested only after courses arrive.
        disposables.add(
            mCoursesRepositoryImpl.fetchCourses()
                .subscribe(Consumer<List<Course?>?> { data: List<Course?>? ->
                    courses = data as List<Course>?
                    disposables.add(Observable.create(GradesFetcher(mGradesRepositoryImpl))
                        .subscribe(MapCallback<Any>(this),
                        CoursesErrorHandler<Any>(this)))
                }, Consumer<Any> { error: Any ->
                    (error as Throwable).printStackTrace()
                    // Keeps the throwable as the exception, the same shape that
                    // CoursesErrorHandler sets for the grades step.
                    loadState.setValue(ViewModelActionState(status = LoadState.ERROR, exception = error))
                })
        )
    }
}
