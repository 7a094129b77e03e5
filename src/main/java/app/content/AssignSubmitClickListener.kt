/*
 * Opens the assignment submission screen on click. It logs assign_submit_view_open, then starts
 * ContentAssignActivity for a result, passing the fragment's course id and the submission view
 * model's assignment id.
 */
package app.content

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentAssignActivity

internal class AssignSubmitClickListener(private val fragment: AssignmentDetailFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // When the fragment has no submission view model, the assignment id sent is -1.
        val assignId = if (fragment.submissionViewModel != null)
            fragment.submissionViewModel!!.assignmentId
        else
            -1L
        val mContext = fragment.safeContext
        val courseId = fragment.courseId


        AnalyticsTracker.firebaseAnalytics.logEvent("assign_submit_view_open",
            AnalyticsTracker.createItemBundle())
        val intent = Intent(mContext, ContentAssignActivity::class.java)
                .putExtra("INTENT_COURSE_ID", courseId)
                .putExtra("INTENT_ASSIGN_ID", assignId)
        // The result comes back to the fragment's onActivityResult with request code 100.
        fragment.startActivityForResult(intent, 100)
    }
}
