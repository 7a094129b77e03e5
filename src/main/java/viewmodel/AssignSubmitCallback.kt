package viewmodel

import app.analytics.AnalyticsTracker
import io.reactivex.functions.Consumer

class AssignSubmitCallback<T>(private val assignViewModel: AssignmentSubmissionViewModel) : Consumer<T> {
    /**
     * Reloads the submission status of the view model's assignment (loadAssignment would return at
     * once, the assignment being loaded). The emitted value is ignored.
     */
    override fun accept(o: T) {
        assignViewModel.loadSubmissionStatus(assignViewModel.assignmentId)
        AnalyticsTracker.firebaseAnalytics.logEvent("assign_submitted", AnalyticsTracker.createItemBundle())
    }
}
