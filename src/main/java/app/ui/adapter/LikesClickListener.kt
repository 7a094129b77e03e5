/*
 * Opens UserListActivity listing the users who liked a discussion item, passing their ids, a title
 * and type 0 as extras.
 */
package app.ui.adapter

import android.content.Intent
import android.view.View
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.UserListActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class LikesClickListener(private val adapter: DiscussionAdapter2, private val discussionItem: ContentDiscussionItem) : View.OnClickListener {
    override fun onClick(v: View) {
        val ids = ArrayList<String>()
        // map is used only for its side effect of filling ids; null likes leave the list empty and
        // the screen still opens.
        discussionItem.likes?.map {
            ids.add(it.userId)
        }
        val context = adapter.context
        val title = context.getString(R.string.forum_discussion_likes)
        val intent = Intent(context, UserListActivity::class.java)
                .putStringArrayListExtra("EXTRA_USER_IDS", ids)
                .putExtra("EXTRA_TITLE", title)
                .putExtra("EXTRA_TYPE", 0)
        context.startActivity(intent)
    }
}
