package app.content2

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
    fun fetchCourses(): fa.d_2<List<Course>> {
        val currentCourses = courses
        // An empty list is treated like no list, so a load that kept no visible courses is
        // attempted again on the next call.
        if (currentCourses != null && currentCourses.isNotEmpty()) {
            return fa.d_2.e(currentCourses)
        }

        val fetchOperation = Callable<fa.d_2<List<Course>>> {
            val apiCall: fa.d_2<List<Course>> = if (HtmlUtils.isOnline()) {
                val siteInfoSingle = repository.getSiteInfoCached()
                    .d(UserCoursesMapper<Any, fa.d_2<List<Course>>>(repository))

                oa.b_2(
                    AuthRetryRequest(
                        siteInfoSingle,
                        repository.sessionStore,
                        repository.api
                    )
                )
                .l(Schedulers.io())
                .h(AndroidSchedulers.mainThread())
            } else {
                // When offline, the stream carries a NetworkException and no request is made.
                fa.d_2.c(NetworkException())
            }

            // The filter stores the visible courses on this loader, and the check at the top
            // returns them next time.
            apiCall.b(HiddenCourseFilter(this@CourseListLoader))
        }

        return oa.c_2<List<Course>>(fetchOperation, 0).l(Schedulers.io()).h(AndroidSchedulers.mainThread())
    }
}
