/*
 * On click, marks the assignment's submission as loading, logs an analytics event, then sends the
 * "mod_assign_submit_for_grading" request for the fragment's assignment on an IO thread. The
 * result comes back on the main thread, where AssignSubmitCallback handles success and
 * AssignErrorCallback handles failure, both given the same view model.
 */
package app.content

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.View
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import viewmodel.AssignErrorCallback
import viewmodel.AssignSubmitCallback

class AssignSubmitClickListener2(val fragment: AssignmentDetailFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // With no submission view model the click does nothing, not even the analytics event.
        fragment.submissionViewModel?.let {
            AnalyticsTracker.firebaseAnalytics
                .logEvent("assign_submit", AnalyticsTracker.createItemBundle())

            // postValue is used so the LOADING state reaches observers through the main thread.
            it.submissionStatus.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            // The subscription goes into the view model's disposables, so clearing them stops a
            // request still in flight.
            it.disposables.addAll(
                it.restApiHelper.api
                    .getSubmissionStatements(it.assignmentId, "", 1, "json",
                        "mod_assign_submit_for_grading")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AssignSubmitCallback(it),
                        AssignErrorCallback(it)))
        }
    }
}
