package app.content

import app.ui.adapter.DiscussionAdapter
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

/**
 * Row taps of the advanced forum list: a row opens its discussion under the forum's name, the
 * author opens the profile.
 */
class DiscussionAdapterCallback(private val host: ContentForumDiscussionsFragment) : DiscussionAdapter.DiscussionClickListener {

    override fun onItemClicked(item: ContentDiscussionItem) {
        host.startActivity(
            ContentDiscussionActivity.createIntent(
                host.safeContext,
                host.courseId,
                item.groupId ?: "",
                item.groupName ?: "",
                host.contentId,
                item.discussion,
                item.subject,
                categories = listOf(host.forum?.name ?: "")
            )
        )
    }

    override fun onProfileClicked(item: ContentDiscussionItem) {
        host.startActivity(ProfileActivity.createIntent(host.safeContext, item.userId.toLong()))
    }
}
