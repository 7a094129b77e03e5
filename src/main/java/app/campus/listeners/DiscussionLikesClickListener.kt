/*
 * Collects the user ids of everyone who liked a discussion item and opens UserListActivity with
 * them, a likes title and type 0.
 */
package app.campus.listeners

import android.content.Intent
import android.view.View
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import com.ixletix.online.campus.activity.UserListActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class DiscussionLikesClickListener(
    val activity: ContentDiscussionActivity,
    val item: ContentDiscussionItem,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Extract user IDs from likes data
        val userIds = ArrayList<String>()
        // Null likes give an empty list, and the user list is still opened.
        item.likes?.forEach { it ->
            userIds.add(it.userId)
        }

        val title = activity.getString(R.string.forum_discussion_likes)

        // The receiver has to read these same extra keys.
        activity.startActivity(
            Intent(activity, UserListActivity::class.java)
                .putStringArrayListExtra("EXTRA_USER_IDS", userIds)
                .putExtra("EXTRA_TITLE", title)
                .putExtra("EXTRA_TYPE", 0)
        )
    }
}
