/*
 * Feeds the dashboard with site info, courses, recently accessed items and calendar events, each
 * in its own LiveData that moves from LOADING to SUCCESS or ERROR. Site info loads at
 * construction; the three lists load only when their load methods are called. Calendar events and
 * recently accessed items are served from the repository objects' cached lists when they are
 * filled. clearCache empties those caches only while a network is available. Results are published
 * with setValue, which must run on the main thread, so network work is subscribed on io and
 * observed on the main thread.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Function
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.messages.WebServiceRepository
import app.content2.CalendarEventCache
import app.content2.CalendarEventsMapper
import app.content2.ActionEventsTask
import app.content2.CourseListLoader
import app.content2.RecentlyAccessedList
import app.content2.ErrorObservable
import app.content2.ListAssignCallback
import app.ui.adapter.HtmlUtils as ListUtils2
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.CalendarEvent
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.RecentlyAccessedItemResponse
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.utils.LoadState
import di.ApplicationComponent

class DashboardViewModel : BaseViewModel() {
    lateinit var mRestApiHelper: WebServiceRepository
    val siteInfoLiveData = MutableLiveData<ViewModelActionState<SiteInfoResponse>>()
    val coursesLiveData = MutableLiveData<ViewModelActionState<List<Course>>>()
    val recentlyAccessedLiveData = MutableLiveData<ViewModelActionState<List<RecentlyAccessedItemResponse>>>()
    val calendarEventsLiveData = MutableLiveData<ViewModelActionState<List<CalendarEvent>>>()
    lateinit var mCoursesRepositoryImpl: CourseListLoader
    lateinit var mRecentlyAccessedRepositoryImpl: RecentlyAccessedList
    lateinit var mCalendarEventsRepositoryImpl: CalendarEventCache

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        val dataStorageHelper = appComponent.dataStorageHelperProvider.get()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
        mCoursesRepositoryImpl = appComponent.coursesRepositoryProvider.get()
        mRecentlyAccessedRepositoryImpl = appComponent.recentlyAccessedRepositoryProvider.get()
        mCalendarEventsRepositoryImpl = appComponent.calendarEventsRepositoryProvider.get()
        // LOADING is set before the first request, so an observer attached right after
        // construction sees progress rather than no value.
        siteInfoLiveData.setValue(ViewModelActionState(LoadState.LOADING))
        loadSiteInfo()
    }

    fun loadSiteInfo() {
        // observeOn(mainThread) is what makes the setValue calls below legal.
        disposables.add(mRestApiHelper.getSiteInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ siteInfoResponse ->
            if (siteInfoResponse != null) {
                siteInfoLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, siteInfoResponse))
            } else {
                siteInfoLiveData.setValue(ViewModelActionState(LoadState.ERROR))
            }
        }, { e ->
            e.printStackTrace()
            siteInfoLiveData.setValue(ViewModelActionState(LoadState.ERROR))
        }))
    }

    /** Loads the site info again, as the profile screen may have changed the name or picture. */
    fun reloadData() {
        // LOADING is set again so the screen shows progress during the reload, matching the
        // sequence used at construction.
        siteInfoLiveData.setValue(ViewModelActionState(LoadState.LOADING))
        loadSiteInfo()
    }

    fun clearCache() {
        // Offline, the caches are kept, so the next load can still show the old lists.
        if (ListUtils2.isNetworkAvailable()) {
            mCoursesRepositoryImpl.courses = null
            mRecentlyAccessedRepositoryImpl.items = null
            // The event cache is cleared in place rather than set to null, and loadCalendarEvents
            // treats an empty list as "not cached".
            mCalendarEventsRepositoryImpl.events.clear()
        }
    }

    fun loadCalendarEvents() {
        calendarEventsLiveData.setValue(ViewModelActionState(LoadState.LOADING))
        // An empty cache triggers a deferred ActionEventsTask on io, flatMapped through
        // CalendarEventsMapper. Otherwise fromArray with the single cached list emits that whole
        // list as one item.
        disposables.add(((if (mCalendarEventsRepositoryImpl.events.isEmpty())
            Observable.defer(ActionEventsTask<Any>(mCalendarEventsRepositoryImpl)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(CalendarEventsMapper<Any, Any>(mCalendarEventsRepositoryImpl) as Function<Any, Observable<List<CalendarEvent>>>)
        else
            Observable.fromArray(mCalendarEventsRepositoryImpl.events))).subscribe({
            // Errors fall back to toString() when the throwable has no message, so the ERROR state
            // always carries some text.
            calendarEventsLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, it))
        }, { e ->
            calendarEventsLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, e.message ?: e.toString()))
        }))
    }

    fun loadCourses() {
        coursesLiveData.setValue(ViewModelActionState(LoadState.LOADING))
        // Scheduling is left to fetchCourses. An error here may post a null message, unlike
        // calendar events.
        disposables.add(mCoursesRepositoryImpl.fetchCourses().subscribe({
            coursesLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, it))
        }, { e ->
            coursesLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, e.message))
        }))
    }

    fun loadRecentlyAccessed() {
        recentlyAccessedLiveData.setValue(ViewModelActionState(LoadState.LOADING))
        // There are three sources: a non-empty cached list via just, a network request wrapped in
        // AuthRetryRequest, or ErrorObservable "No connection" when offline. doOnNext with
        // ListAssignCallback applies only to the last two, so cached items are not assigned again.
        disposables.add(
            (if (!mRecentlyAccessedRepositoryImpl.items.isNullOrEmpty())
                Observable.just(mRecentlyAccessedRepositoryImpl.items)
            else
            (if (ListUtils2.isNetworkAvailable())
                // Renewed on an expired token, as the other two lists are.
                Observable.create(AuthRetryRequest(mRecentlyAccessedRepositoryImpl.webService.api.getRecentlyAccessedCourses("", "json", "block_recentlyaccesseditems_get_recent_items"),
                    mRecentlyAccessedRepositoryImpl.webService.sessionStore, mRecentlyAccessedRepositoryImpl.webService.api)).subscribeOn(
                    Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            else
                ErrorObservable.of("No connection"))
                .doOnNext(ListAssignCallback(mRecentlyAccessedRepositoryImpl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
            .subscribe({
                // The posted list is the same object whether it came from the cache or the
                // network.
                recentlyAccessedLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, it))
            }, { error ->
                recentlyAccessedLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, error.message))
            }))
    }
}
