package listeners

import android.app.Activity
import android.view.View

/** Opens the accept link found in a policy section's summary; the course screen reloads on return. */
class AcceptLinkClickListener(val url: String, val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) = openInCustomTab(activity, url)
}
