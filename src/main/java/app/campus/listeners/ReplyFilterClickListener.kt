/*
 * Click listener that shows a dialog of reply filters from the given adapter. Picking position i
 * logs an event, reloads the discussions from the first page with filter i, and records i on the
 * activity.
 */
package app.campus.listeners

import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentDiscussionActivity

/**
 * فئة مستمع لفلترة الردود في النقاشات.
 */
class ReplyFilterClickListener(
    val activity: ContentDiscussionActivity,
    val adapter : ArrayAdapter<*>,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any dialog still showing is dismissed first, so repeated taps leave only one open.
        activity.dialog?.dismiss()
        activity.dialog = AlertDialog
            .Builder(activity)
            .setAdapter(adapter) { _, i ->
                val w = ContentDiscussionActivity.viewModelOf(activity)
                AnalyticsTracker.firebaseAnalytics.logEvent("hsuforum_replies_filter_by_changed", AnalyticsTracker.createItemBundle())
                w.loadDiscussions(true, w.initialPageSize, i)
                activity.setFilterType(i)
            }.show()
    }
}
