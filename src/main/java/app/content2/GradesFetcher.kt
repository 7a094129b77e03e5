/*
 * Supplies a map from course id to grade item, trying three sources in order: the already built
 * gradeItems map, the stored coursesResponse, then the network, failing with NetworkException when
 * offline. Whichever response arrives is stored in the repository and unpacked into gradeItems.
 * The emitter receives that same shared map instance, not a copy. Errors go to the emitter through
 * GradesErrorPropagator.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.data.model.GradesCoursesResponse
import com.ixletix.online.campus.data.model.GradesItem
import com.ixletix.online.campus.utils.exception.NetworkException

/**
 * Emits the grade items keyed by course id, loading the course grades when nothing is cached.
 */
class GradesFetcher(
    val gradesRepository: GradesRepository
) : ObservableOnSubscribe<Map<Long, GradesItem>> {

    override fun subscribe(source: ObservableEmitter<Map<Long, GradesItem>>) {
        // A non-empty map ends the call at once; if a stored response had no grades, the map stays
        // empty and each subscription unpacks it again.
        if (gradesRepository.gradeItems.isNotEmpty()) {
            source.onNext(gradesRepository.gradeItems)
            source.onComplete()
            return
        }

        val cachedResponse = gradesRepository.coursesResponse
        val fetchStream: Observable<GradesCoursesResponse> = if (cachedResponse != null) {
            Observable.just(cachedResponse)
        } else if (HtmlUtils.isOnline()) {
            val networkStream = gradesRepository.repository.api.getGradeListCourses("", "json", "gradereport_overview_get_course_grades")
            Observable.create(
                AuthRetryRequest(
                    networkStream,
                    gradesRepository.repository.sessionStore,
                    gradesRepository.repository.api
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        } else {
            Observable.error(NetworkException())
        }

        fetchStream.subscribe(object : Consumer<GradesCoursesResponse> {
            override fun accept(gradesResponse: GradesCoursesResponse) {
                gradesRepository.coursesResponse = gradesResponse
                // Items are keyed by courseId, so a later item for the same course replaces an
                // earlier one; grades for courses 3 and 8 give a map with keys 3 and 8.
                for (item in gradesResponse.grades) {
                    gradesRepository.gradeItems[item.courseId] = item
                }
                source.onNext(gradesRepository.gradeItems)
                source.onComplete()
            }
        }, GradesErrorPropagator(source))
    }

    class GradesErrorPropagator(
        val source: ObservableEmitter<Map<Long, GradesItem>>
    ) : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            source.onError(error)
            source.onComplete()
        }
    }
}
