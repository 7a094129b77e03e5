/*
 * Opens the profile screen for a discussion item's author, using the context held by the
 * discussion adapter.
 */
package app.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class OpenProfileClickListener(
    val host: DiscussionAdapter,
    val item: ContentDiscussionItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any exception while building or starting the intent is swallowed, so the tap then has no
        // effect.
        try {
            val context = host.mContext
            val intent = ProfileActivity.createIntent(context, item.userId.toLong())
            // Starting an activity from a context that is not an Activity requires the new-task
            // flag.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) { /* profile can't be opened; ignore */ }
    }
}
