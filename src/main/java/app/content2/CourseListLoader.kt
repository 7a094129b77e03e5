/*
 * Loads the user's course list once and keeps the non-hidden courses in courses, which later calls
 * return without a request. fetchCourses defers the online check and the request until
 * subscription. It wraps the site-info-to-courses chain in AuthRetryRequest and fails with
 * NetworkException when offline.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.base.BaseTaskLoader
import app.messages.UserCoursesMapper
import app.messages.WebServiceRepository
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.utils.exception.NetworkException
import java.util.concurrent.Callable

class CourseListLoader(
    val repository: WebServiceRepository
) : BaseTaskLoader(4) {

    var courses: List<Course>? = null

    /**
     * Emits the cached courses, or loads them and keeps the ones that are not hidden.
     */
    fun fetchCourses(): Observable<List<Course>> {
        val currentCourses = courses
        // A null or empty list counts as not loaded, so an empty result triggers a new request
        // next time; fromArray emits the whole list as one item.
        if (currentCourses != null && currentCourses.isNotEmpty()) {
            return Observable.fromArray(currentCourses)
        }

        val fetchOperation = Callable<Observable<List<Course>>> {
            val apiCall: Observable<List<Course>> = if (HtmlUtils.isOnline()) {
                val siteInfoSingle = repository.getSiteInfoCached()
                    .flatMap(UserCoursesMapper<Any, Observable<List<Course>>>(repository))

                Observable.create(
                    AuthRetryRequest(
                        siteInfoSingle,
                        repository.sessionStore,
                        repository.api
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            } else {
                Observable.error(NetworkException())
            }

            // doOnNext stores only the filtered copy in courses; the list it was given goes
            // downstream unchanged.
            apiCall.doOnNext(HiddenCourseFilter(this@CourseListLoader))
        }

        return Observable.defer<List<Course>>(fetchOperation).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
