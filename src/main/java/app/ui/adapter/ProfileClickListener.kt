/*
 * Opens the profile screen for the item's user, using the context held by the reply adapter.
 */
package app.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class ProfileClickListener(val adapter: app.ui.adapter.ReplyAdapter, val item: ContentDiscussion2Item) : android.view.View.OnClickListener {

    override fun onClick(v: View) {
        try {
            val context = adapter.context
            context.startActivity(ProfileActivity.createIntent(context, item.userId).apply {
                // Starting an activity from a non-Activity context needs NEW_TASK. Any exception
                // during the launch is swallowed, so a failed launch does nothing.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (ignored: Exception) {
        }
    }

}
