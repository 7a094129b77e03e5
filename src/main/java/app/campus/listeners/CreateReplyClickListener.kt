/*
 * Click listener that opens the add-comment screen as a reply to one discussion item. It passes
 * the activity's course and content ids along with the item's id and subject, then logs an
 * analytics event.
 */
package app.campus.listeners

import android.view.View
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentAddDiscussionCommentActivity
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

/**
 * فئة مستمع لإنشاء ردود جديدة على مواضيع النقاش.
 */
class CreateReplyClickListener(
    val activity: ContentDiscussionActivity,
    val item    : ContentDiscussionItem,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Started for a result with INTENT_CODE, so the outcome returns to the discussion
        // activity's onActivityResult. Type 1 is passed exactly as given.
        activity.startActivityForResult(
            ContentAddDiscussionCommentActivity.createIntent(
                context =  activity,
                courseId = activity.courseId,
                contentId = activity.contentId,
                itemId = item.id,
                type = 1,
                subject = item.subject
                ) ,  INTENT_CODE
        )
        AnalyticsTracker.firebaseAnalytics.logEvent("hsuforum_create_reply_pressed", AnalyticsTracker.createItemBundle())
    }

    companion object {
        const val INTENT_CODE = 2002
    }
}
