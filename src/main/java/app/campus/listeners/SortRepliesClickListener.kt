/*
 * Shows a sort-order picker for discussion replies. Choosing an entry reloads the discussions with
 * that sort and records the choice on the activity.
 */
package app.campus.listeners

import android.content.DialogInterface
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentDiscussionActivity

class SortRepliesClickListener(
    private val activity: ContentDiscussionActivity,
    private val adapter: ArrayAdapter<*>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any open dialog is dismissed first so repeated clicks do not stack pickers. The new
        // dialog replaces it in activity.dialog.
        if (activity.dialog != null) activity.dialog!!.dismiss()
        activity.dialog = AlertDialog.Builder(activity)
                .setAdapter(adapter, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, position: Int) {
                        val viewModel = ContentDiscussionActivity.viewModelOf(activity)
                        AnalyticsTracker.getInstance().firebaseAnalytics.logEvent("hsuforum_replies_sort_by_changed",
                        AnalyticsTracker.createItemBundle())
                        // The chosen row position also serves as the sort type, so the adapter's
                        // order must match the sort values that loadDiscussions expects.
                        viewModel.loadDiscussions(
                            true,
                            position,
                            viewModel.pageSize
                        )
                        activity.setSortType(position)
                    }
                })
                .show()

    }
}
