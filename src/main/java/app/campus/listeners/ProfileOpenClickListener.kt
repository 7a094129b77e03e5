/*
 * Opens the profile of the user who wrote a discussion item when its view is clicked.
 */
package app.campus.listeners

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.ContentDiscussion2Activity
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class ProfileOpenClickListener(
    private val activity: ContentDiscussion2Activity,
    private val item: ContentDiscussion2Item
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any exception while building or starting the intent, such as no activity matching it, is
        // caught, and the click then does nothing.
        try {
            val context: Context = activity
            val profileIntent = ProfileActivity.createIntent(context, item.userId)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (context !is Activity) {
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(profileIntent)
        } catch (e: Exception) {
            // ignored
        }

    }
}
