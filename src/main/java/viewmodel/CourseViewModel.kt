/*
 * Loads a course, a single module and a module's unit list from the course repositories into
 * separate LiveData holders. Each load subscribes and keeps the subscription in disposables.
 * Success wraps the value in SUCCESS; failure gives ERROR with the message, or with the
 * throwable's toString when the message is null. Results are written with setValue, so emissions
 * must arrive on the main thread, and no schedulers are applied here.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState
import app.di.AppComponent
import repository.CourseIdRequest
import repository.CourseModuleRequest
import repository.CourseModulesRepository
import repository.CoursesRepository

class CourseViewModel : BaseViewModel() {

    lateinit var courseModulesRepository: CourseModulesRepository
    lateinit var coursesRepository: CoursesRepository
    val courseResult = MutableLiveData<ViewModelActionState<Course>>()
    val moduleUnitsResult = MutableLiveData<ViewModelActionState<List<CourseModuleUnit>>>()
    val moduleResult = MutableLiveData<ViewModelActionState<CourseModule?>>()
    val unitResult = MutableLiveData<ViewModelActionState<CourseModuleUnit?>>()
    val unitsResult = MutableLiveData<ViewModelActionState<List<CourseModuleUnit>>>()
    var searchQuery = ""
    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        courseModulesRepository = appComponent.courseModulesRepositoryProvider.get()
        coursesRepository = appComponent.coursesRepositoryProvider.get()
    }

    /**
     * CourseIdRequest maps the fetched courses using courseId, and whatever it yields becomes the
     * SUCCESS data.
     */
    fun loadCourse(courseId: Long) {
        disposables.add(coursesRepository.fetchCourses().map(CourseIdRequest(courseId))
                .subscribe(Consumer<Course?> {
                    courseResult.setValue(ViewModelActionState(LoadState.SUCCESS, it, null, null))
                }, Consumer<Throwable> {
                    // For an exception with a null message, toString still supplies its class
                    // name, so the ERROR text is never null.
                    courseResult.setValue(ViewModelActionState(LoadState.ERROR, null, it.message ?: it.toString(), exception = null))
                }))
    }

    fun loadModule(courseId: Long, cmId: Long) {

        // Observable.create uses CourseModuleRequest, built with the repository and both ids, as
        // the emitter source, so nothing is fetched until this subscribe.
        disposables.add(Observable.create(CourseModuleRequest(courseModulesRepository, courseId, cmId))
                .subscribe(Consumer<CourseModule> {
                               moduleResult.setValue(
                                   ViewModelActionState(
                                       LoadState.SUCCESS,
                                       it,
                                       null,
                                       null
                                   )
                               )
                }, Consumer<Throwable> {
                    moduleResult.setValue(ViewModelActionState(LoadState.ERROR, null, it.message ?: it.toString(), exception = null))
                }))
    }

    fun loadModuleUnits(courseId: Long, cmId: Long) {

        // Set before subscribing, so that a repository stream that emits synchronously still
        // delivers its SUCCESS or ERROR after LOADING.
        moduleUnitsResult.setValue(ViewModelActionState(LoadState.LOADING, null, null))
        disposables.add(courseModulesRepository.getUnits(courseId, cmId, false)
                .subscribe(Consumer<List<CourseModuleUnit?>> {
                    // A null entry is a separator; the adapter draws it as a divider.
                    moduleUnitsResult.setValue(ViewModelActionState(LoadState.SUCCESS, it as List<CourseModuleUnit>, null, null))
                }, Consumer<Throwable> {
                    moduleUnitsResult.setValue(ViewModelActionState(LoadState.ERROR, null, it.message ?: it.toString(), exception = null))
                }))
    }
}
