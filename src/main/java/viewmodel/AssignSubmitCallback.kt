package viewmodel

import app.analytics.AnalyticsTracker
import io.reactivex.functions.Consumer

class AssignSubmitCallback<T>(private val assignViewModel: AssignmentSubmissionViewModel) : Consumer<T> {
    /**
     * Reloads the assignment using the view model's own course and assignment ids. The emitted
     * value is ignored.
     */
    override fun accept(o: T) {
        assignViewModel.loadAssignment(assignViewModel.courseId, assignViewModel.assignmentId)
        AnalyticsTracker.firebaseAnalytics.logEvent("assign_submitted", AnalyticsTracker.createItemBundle())
    }
}
