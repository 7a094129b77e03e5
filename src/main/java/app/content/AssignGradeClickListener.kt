/*
 * Opens the grade details screen on click. It logs an assign_grade_view_open event, then starts
 * ContentAssignGradeDetailsActivity from the fragment, passing the feedback's gradeForDisplay text
 * under the INTENT_HTML extra.
 */
package app.content

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentAssignGradeDetailsActivity
import com.ixletix.online.campus.data.model.AssignFeedbackData

internal class AssignGradeClickListener(
        private val fragment: AssignmentDetailFragment, private val feedback: AssignFeedbackData) : View.OnClickListener {

    override fun onClick(v: View) {
        val mContext = fragment.safeContext
        val htmlFeedback = feedback.gradeForDisplay
        AnalyticsTracker.firebaseAnalytics.logEvent("assign_grade_view_open", AnalyticsTracker.createItemBundle())
        val intent = Intent(mContext, ContentAssignGradeDetailsActivity::class.java)
                .putExtra("INTENT_HTML", htmlFeedback)
        fragment.startActivity(intent)
    }
}
