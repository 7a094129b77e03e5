/*
 * Implements the adapter's post callbacks for a discussion screen, taking course, content and
 * discussion ids and the category list from the host activity. Selecting a post builds a
 * plain-text preview of the discussion loaded in the view model and opens a discussion screen for
 * that post's replies through the activity's result launcher. Requesting a reply starts the
 * comment editor for a result under request code 2002. Both paths log an analytics event after
 * launching.
 */
package app.campus.listeners

import android.os.Build
import android.text.Html
import app.analytics.AnalyticsTracker
import app.ui.adapter.ForumPostAdapter
import com.ixletix.online.campus.activity.ContentAddDiscussionComment2Activity
import com.ixletix.online.campus.activity.ContentDiscussion2Activity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

/**
 * Handles opening the replies of a discussion item and creating a reply to it
 */
class DiscussionReplyCallback(private val activity: ContentDiscussion2Activity) :
    ForumPostAdapter.PostActionListener {

    override fun onPostSelected(item: ContentDiscussion2Item) {
        val mCategoriesForActivity = ArrayList<String>()
        activity.categoryList?.let { mCategoriesForActivity.addAll(it) }
        
        val viewModel = ContentDiscussion2Activity.getViewModel(activity)
        val discussionItemWrapper = viewModel.discussionLiveData.value
        val discussionItem = discussionItemWrapper?.data

        // The subject is used only when the activity has a forum id other than -1 and the subject
        // is non-empty. Otherwise the message is used, or an empty string if no discussion is
        // loaded yet.
        val mDiscussionItemStringTemp: String = if (activity.forumId != -1L && !discussionItem?.subject.isNullOrEmpty()) {
            discussionItem?.subject ?: ""
        } else {
            discussionItem?.message ?: ""
        }

        // The fromHtml overload that takes a mode flag exists from API 24 (N), so older devices
        // fall back to the deprecated one-argument form. The result is flattened to plain text, so
        // markup tags do not reach the next screen.
        val fromHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(mDiscussionItemStringTemp, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(mDiscussionItemStringTemp)
        }

        val mDiscussionItemString = fromHtml.toString().trim()

        // Its first 100 characters are appended as the last category. The full string goes to the
        // intent separately.
        mCategoriesForActivity.add(mDiscussionItemString.take(100))
        // Launch the activity using activityResultLauncher
        activity.activityResultLauncher.launch(
            ContentDiscussion2Activity.createIntent(
                activity,
                activity.courseId,
                activity.contentId,
                activity.discussionId,
                item.id,
                -1,
                mDiscussionItemString,
                mCategoriesForActivity
            ),
            null  // No launch options
        )

        AnalyticsTracker.getInstance().firebaseAnalytics.logEvent("forum_reply_replies_view_open",
            AnalyticsTracker.createItemBundle())
    }

    /**
     * Does the same as DiscussionReplyClickListener.onClick. The editor's result returns to the
     * activity under request code 2002.
     */
    override fun onReplyRequested(item: ContentDiscussion2Item) {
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
