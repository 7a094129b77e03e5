package app.campus.listeners

import android.view.View
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

/**
 * فئة مستمع لإجراءات الإعجاب (الإعجاب / إلغاء الإعجاب) في النقاشات.
 */
class DiscussionLikeClickListener(
    val activity: ContentDiscussionActivity,
    val item    : ContentDiscussionItem,
) : View.OnClickListener {

    override fun onClick(v: View) {
        ContentDiscussionActivity.viewModelOf(activity).likePost(item.id)
        
        // إذا كان pageToken فارغًا، فنحن في النقاش الرئيسي
        if (ContentDiscussionActivity.viewModelOf(activity).pageToken == null) {
            if (item.isLikedByMe) {
                AnalyticsTracker.firebaseAnalytics.logEvent("hsuforum_discussion_like_pressed", AnalyticsTracker.createItemBundle())
            } else {
                AnalyticsTracker.firebaseAnalytics.logEvent("hsuforum_discussion_unlike_pressed", AnalyticsTracker.createItemBundle())
            }
        } else {
            // نحن في مؤشر ترابط الرد وإلا (إذا كان pageToken ليس فارغًا)
            if (item.isLikedByMe) {
                AnalyticsTracker.firebaseAnalytics.logEvent("hsuforum_reply_unlike_pressed", AnalyticsTracker.createItemBundle())
            } else {
                AnalyticsTracker.firebaseAnalytics.logEvent("hsuforum_reply_like_pressed", AnalyticsTracker.createItemBundle())
            }
        }
    }
}
