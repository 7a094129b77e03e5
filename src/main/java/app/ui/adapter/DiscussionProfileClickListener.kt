/*
 * On tap, opens ProfileActivity for the discussion item's userId using the adapter's context. Any
 * exception from building or starting the intent is caught and ignored.
 */
package app.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class DiscussionProfileClickListener(
        private val adapter: ContentDiscussionAdapter,
        private val item: ContentDiscussion2Item
) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            val context = adapter.context
            val intent = ProfileActivity.createIntent(context, item.userId)
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context. Otherwise it throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (ex: Exception) {
        }
    }
}
