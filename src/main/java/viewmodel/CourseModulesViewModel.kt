/*
 * Loads a course and its modules, and filters module units for display. loadCourse fetches the
 * course list and maps it with CourseFinder. It then publishes the course and starts a nested
 * module request, whose results reach modulesState through ModuleTypeSummaryConsumer or
 * CourseModulesErrorCallback. Both subscriptions go into the inherited disposables.
 * filterModuleUnits works apart from that flow.
 */
package viewmodel

import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.CourseUnitMapper
import app.analytics.ViewModelActionState
import app.content2.CourseContentLoader
import app.content2.CourseFinder
import app.content2.CourseListLoader
import app.di.AppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState

class CourseModulesViewModel : BaseViewModel() {
    /**
     * Both loaders are assigned from the app component in init, so they are set before any method
     * runs.
     */
    lateinit var mCourseModulesRepositoryImpl: CourseContentLoader
    lateinit var mCoursesRepositoryImpl: CourseListLoader
    /**
     * modulesState and courseState are written with setValue by loadCourse and
     * ModuleTypeSummaryConsumer, so their emissions must arrive on the main thread.
     */
    val modulesState: MutableLiveData<ViewModelActionState<List<CourseModule>>> = MutableLiveData()
    val courseState: MutableLiveData<ViewModelActionState<Course>> = MutableLiveData()
    val contentState: MutableLiveData<ViewModelActionState<List<Any>>> = MutableLiveData()
    val messageState: MutableLiveData<ViewModelActionState<String>> = MutableLiveData()
    var filterText: String = ""

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        val webServiceRepository = appComponent.webServiceRepository.get()
        mCourseModulesRepositoryImpl = appComponent.courseContentLoader.get()
        mCoursesRepositoryImpl = appComponent.courseListLoader.get()
    }

    /**
     * Flattens one entry's header-to-children map into a mixed list of header strings and units. A
     * header whose mapped title or module type name contains filterText, ignoring case, keeps all
     * its children. If it has no children, the header unit itself is added; otherwise its title
     * string is added before the children. An empty filterText matches every non-null title or
     * type name. The entry's key is never read.
     */
    fun filterModuleUnits(entry: Map.Entry<*, Map<CourseModuleUnit?, List<CourseModuleUnit>?>>, filterText: String): List<Any> {
        val filteredList = ArrayList<Any>()
        for ((headerUnit, units) in entry.value) {
            val simplifiedModule = if (headerUnit != null) CourseUnitMapper.buildUnitText(headerUnit) else null
            val isTitleMatched = simplifiedModule != null && simplifiedModule.title != null && simplifiedModule.title!!.contains(filterText, true)
            val isModuleTypeMatched = headerUnit != null && headerUnit.moduleTypeName != null && headerUnit.moduleTypeName!!.contains(filterText, true)
            if (isTitleMatched || isModuleTypeMatched) {
                if (units == null || units.isEmpty()) {
                    if (headerUnit != null) {
                        filteredList.add(headerUnit)
                    }
                } else {
                    if (simplifiedModule != null && simplifiedModule.title != null) {
                        filteredList.add(simplifiedModule.title!!)
                    }
                    if (units != null) {
                        filteredList.addAll(units)
                    }
                }
            } else {
                // The header did not match, so keep only children whose name matches. The header's
                // name, not its mapped title, goes first only if some child matched. For example,
                // with "quiz", a header titled "Week 1" of type "label" with units "Quiz 1" and
                // "Reading" yields its name, then "Quiz 1".
                var hasUnitMatch = false
                val matchedUnits = ArrayList<CourseModuleUnit>()
                if (units != null) {
                    for (unit in units) {
                        val name = unit.name
                        if (name != null && name.contains(filterText, true)) {
                            matchedUnits.add(unit)
                            hasUnitMatch = true
                        }
                    }
                }
                if (hasUnitMatch) {
                    if (headerUnit?.name != null) {
                        filteredList.add(headerUnit.name!!)
                    }
                    filteredList.addAll(matchedUnits)
                }
            }
        }
        return filteredList
    }

    /**
     * The module request starts, and modulesState turns LOADING, only after the course arrives. A
     * failed course fetch leaves modulesState untouched and sets courseState to ERROR with the
     * error message.
     */
    fun loadCourse(courseId: Long) {
        disposables.add(mCoursesRepositoryImpl.fetchCourses().map(CourseFinder(courseId))
                .subscribe(Consumer<Course?> { course ->
                    courseState.setValue(ViewModelActionState(LoadState.SUCCESS, course, null, null))
                    modulesState.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                    disposables.add(mCourseModulesRepositoryImpl.getModules(courseId)
                            .subscribe(
                                    ModuleTypeSummaryConsumer<Any>(this, course),
                                    CourseModulesErrorCallback<Any>(this)
                            )
                    )

                },
                        Consumer<Throwable> { error ->
                            courseState.setValue(ViewModelActionState(LoadState.ERROR, null, error.message, null, null))
                        }
                ))
    }
}
