/*
 * Produces one assignment response per subscription for a course, reading it either from the
 * network or from AssignmentCache. subscribe picks the source. On success it writes the result
 * back into cache.assignmentResponses under courseId, then emits it and completes, so later
 * fetchers without forceRefresh reuse it. Errors from either source reach the emitter through
 * AssignmentsErrorPropagator.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import com.ixletix.online.campus.data.model.ContentAssignResponse

/**
 * Emits the assignments for a course, from the cache unless a refresh is forced or nothing is cached for it.
 */
class AssignmentsFetcher(
    val cache: AssignmentCache,
    val courseId: Long,
    val forceRefresh: Boolean
) : ObservableOnSubscribe<ContentAssignResponse> {

    override fun subscribe(source: ObservableEmitter<ContentAssignResponse>) {
        // The network is used when forceRefresh is set or courseId has no entry. For example, with
        // only course 5 cached and no forced refresh, course 5 is served from the map and course 7
        // is requested.
        var operation: Observable<ContentAssignResponse> = if (forceRefresh || cache.assignmentResponses.isEmpty() || !cache.assignmentResponses.containsKey(courseId)) {
            val apiObservable = cache.service.api.getAssignments(courseId, 1, "", "json", "mod_assign_get_assignments")
            Observable.create(
                AuthRetryRequest(
                    apiObservable,
                    cache.service.sessionStore,
                    cache.service.api
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            CachedSingle.get(courseId, cache.assignmentResponses)
        }

        operation.subscribe(object : Consumer<ContentAssignResponse> {
            override fun accept(assignmentResponse: ContentAssignResponse) {
                cache.assignmentResponses[courseId] = assignmentResponse
                source.onNext(assignmentResponse)
                source.onComplete()
            }
        }, AssignmentsErrorPropagator(source))
    }

    class AssignmentsErrorPropagator(
        val source: ObservableEmitter<ContentAssignResponse>
    ) : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            source.onError(error)
            source.onComplete()
        }
    }
}
