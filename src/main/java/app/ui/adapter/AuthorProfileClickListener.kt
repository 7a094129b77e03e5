/*
 * Opens the profile screen of a discussion item's author on click, starting it from the context
 * held by the adapter.
 */
package app.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class AuthorProfileClickListener(private val adapter: DiscussionAdapter2, private val discussionItem: ContentDiscussionItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            val context = adapter.context
            // Any exception here, for example a userId that toLong cannot parse, lands in the
            // catch below and the click is ignored.
            val id = discussionItem.userId.toLong()
            val intent = ProfileActivity.createIntent(context, id)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Do nothing
        }
    }
}
