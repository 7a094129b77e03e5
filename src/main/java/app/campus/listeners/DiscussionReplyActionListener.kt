/*
 * Handles the discussion adapter's actions: an item click opens a nested discussion screen for
 * that reply, the more action opens the comment editor with request code 2002, and the profile
 * action logs a like or unlike event and calls likePost. Each path logs an analytics event after
 * starting its work.
 */
package app.campus.listeners

import android.os.Build
import android.text.Html
import app.analytics.AnalyticsTracker
import app.ui.adapter.DiscussionAdapter2
import com.ixletix.online.campus.activity.ContentAddDiscussionCommentActivity
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class DiscussionReplyActionListener(val activity: ContentDiscussionActivity) :
    DiscussionAdapter2.DiscussionActionListener {

    override fun onItemClick(item: ContentDiscussionItem) {
        // A new list is filled so appending the subject leaves activity.categories unchanged.
        val categories = ArrayList<String>()
        activity.categories?.let { categories.addAll(it) }

        val viewModel = ContentDiscussionActivity.viewModelOf(activity)

        // Get current discussion item from state
        val currentDiscussionState = viewModel.itemResult.value
        val currentDiscussion = currentDiscussionState?.data

        // With no page token the discussion subject is used; otherwise the current item's message
        // is stripped of HTML and trimmed.
        val subject = if (viewModel.pageToken.isNullOrEmpty()) {
            currentDiscussion?.subject
        } else {
            val message = currentDiscussion?.message ?: ""
            val cleanEditorText = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
            else
                Html.fromHtml(message)).toString().trim()
            cleanEditorText
        }
        // At most 100 characters are kept, so a 250-character message gives its first 100; a null
        // subject adds an empty string.
        categories.add(subject?.take(100) ?: "")

        // Launched through resultLauncher so the result returns to this activity. The
        // reply's message is passed as trimmed plain text.
        activity.resultLauncher.launch(
            ContentDiscussionActivity.createIntent(
                activity, activity.courseId, activity.groupId, "", activity.contentId,
                item.discussion, (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(item.message, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(item.message)).toString()
                    .trim(), item.id, viewModel.pageToken, categories, activity.isFromNotification
            )
        )
        val analytics = AnalyticsTracker.firebaseAnalytics
        analytics.logEvent("hsuforum_reply_replies_view_open", AnalyticsTracker.createItemBundle())
    }

    override fun onMoreClick(item: ContentDiscussionItem) {
        // The result returns through onActivityResult with request code 2002, not through
        // resultLauncher.
        activity.startActivityForResult(
            ContentAddDiscussionCommentActivity.createIntent(activity, activity.courseId, activity.contentId, item.id, 1),
            2002
        )

        val analytics = AnalyticsTracker.firebaseAnalytics
        analytics.logEvent("hsuforum_create_reply_pressed", AnalyticsTracker.createItemBundle())
    }

    /**
     * The event is chosen from isLikedByMe before the call, so an already liked item logs an
     * unlike.
     */
    override fun onProfileClick(item: ContentDiscussionItem) {
        if (item.isLikedByMe) {
            val analytics = AnalyticsTracker.firebaseAnalytics
            analytics.logEvent("hsuforum_reply_unlike_pressed", AnalyticsTracker.createItemBundle())
        } else {
            val analytics = AnalyticsTracker.firebaseAnalytics
            analytics.logEvent("hsuforum_reply_like_pressed", AnalyticsTracker.createItemBundle())
        }
        val viewModel = ContentDiscussionActivity.viewModelOf(activity)
        // The same likePost call is made in both cases.
        viewModel.likePost(item.id)
    }
}
