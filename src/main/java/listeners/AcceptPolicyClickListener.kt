package listeners

import android.app.Activity
import android.view.View

/**
 * Opens the course-policy accept page for a course whose section list is empty. The course screen
 * reloads when it is shown again, so an accepted policy opens the course.
 */
class AcceptPolicyClickListener(val url: String, val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) = openInCustomTab(activity, url)
}
