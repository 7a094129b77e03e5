package listeners

import android.app.Activity
import android.view.View
import com.ixletix.online.campus.R

/** A tap on the course-terms text does what the accept button does, once it has a listener. */
class CoursePolicyClickListener(val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<View>(R.id.emptyStateButton)?.takeIf { it.hasOnClickListeners() }?.performClick()
    }
}
