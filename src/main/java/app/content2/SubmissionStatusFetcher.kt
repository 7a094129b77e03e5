/*
 * Produces one submission status per subscription for an assignment, reading it either from the
 * network or from AssignmentCache. On success the result is written into cache.submissionStatuses
 * under assignmentId, then emitted, and the emitter completes. Errors from either source reach the
 * emitter through SubmissionStatusErrorPropagator.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.messages.SubmissionStatusMapper
import com.ixletix.online.campus.data.model.ContentAssignSubmissionStatusResponse

/**
 * Emits the submission status of an assignment, from the cache unless a refresh is forced or nothing is cached for it.
 */
class SubmissionStatusFetcher(
    val cache: AssignmentCache,
    val assignmentId: Long,
    val forceRefresh: Boolean
) : ObservableOnSubscribe<ContentAssignSubmissionStatusResponse> {

    override fun subscribe(source: ObservableEmitter<ContentAssignSubmissionStatusResponse>) {
        // The network is used when forceRefresh is set or assignmentId has no entry. With
        // assignment 12 cached and no forced refresh, 12 comes from the map while 13 is requested.
        val operation: Observable<ContentAssignSubmissionStatusResponse> = if (forceRefresh || cache.submissionStatuses.isEmpty() || !cache.submissionStatuses.containsKey(assignmentId)) {
            // The status request is built after the cached site info, via SubmissionStatusMapper
            // with the service and assignment id, and the chain is cast to the status type.
            val statusSingle = cache.service.getSiteInfoCached()
                .flatMap(SubmissionStatusMapper(cache.service, assignmentId)) as Observable<ContentAssignSubmissionStatusResponse>

            Observable.create(
                AuthRetryRequest(
                    statusSingle,
                    cache.service.sessionStore,
                    cache.service.api
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        } else {
            CachedSingle.get(assignmentId, cache.submissionStatuses)
        }

        operation.subscribe(object : Consumer<ContentAssignSubmissionStatusResponse> {
            override fun accept(response: ContentAssignSubmissionStatusResponse) {
                cache.submissionStatuses[assignmentId] = response
                source.onNext(response)
                source.onComplete()
            }
        }, SubmissionStatusErrorPropagator(source))
    }

    class SubmissionStatusErrorPropagator(
        val source: ObservableEmitter<ContentAssignSubmissionStatusResponse>
    ) : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            source.onError(error)
            source.onComplete()
        }
    }
}
