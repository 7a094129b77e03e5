/*
 * Click handler that opens the profile of a discussion item's author.
 */
package app.campus.listeners

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class DiscussionAuthorClickListener(
    val activity: ContentDiscussionActivity,
    val item: ContentDiscussionItem,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            val context = activity as Context
            // Any exception from building or starting the intent, including converting userId, is
            // caught below and the click does nothing.
            val intent = ProfileActivity.createIntent(context, item.userId.toLong())
            // A new task is only needed when starting from a non-Activity context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }
}
