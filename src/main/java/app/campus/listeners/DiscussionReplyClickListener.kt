/*
 * Click listener bound to one discussion item. It opens the comment editor to reply to that item,
 * started for a result under request code 2002 so the host activity is told when the editor
 * returns. It then logs a reply-pressed analytics event.
 */
package app.campus.listeners

import android.view.View
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentAddDiscussionComment2Activity
import com.ixletix.online.campus.activity.ContentDiscussion2Activity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class DiscussionReplyClickListener(
    private val activity: ContentDiscussion2Activity,
    private val item: ContentDiscussion2Item
) : View.OnClickListener {
    override fun onClick(v: View) {
    activity.startActivityForResult(
            ContentAddDiscussionComment2Activity.createIntent(
                activity,
                activity.courseId,
                activity.contentId,
                item.id,
                1
            ),
            2002
        )
        AnalyticsTracker.getInstance().firebaseAnalytics.logEvent("forum_create_reply_pressed",
            AnalyticsTracker.createItemBundle())
}
}
