package app.campus.listeners

import android.app.Activity
import android.view.View
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils
import listeners.openInCustomTab

/**
 * The button of the unsupported-content state: opens the unit (the state's data) on the site's own
 * view page in the browser.
 */
class UpcomingItemListener(val activity: Activity, val state: ViewModelActionState<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val unit = state.data as? CourseModuleUnit ?: return
        val url = "${CampusContentUtils.getBaseUrl()}mod/${unit.moduleTypeName}/view.php?id=${unit.id}"
        openInCustomTab(activity, url)
    }
}
