/*
 * Object exposed to the comment editor's JavaScript; its methods run on the WebView's JavaScript
 * thread, not the main thread. onGetText is the save path: when the activity has flagged a save,
 * it strips the HTML to reject empty text, then posts to the main thread to log analytics, read
 * the subject, mark the post as loading and either start file uploads or add the discussion
 * directly. isSaving is cleared on every call, so each save request handles one text callback.
 */
package app.campus.listeners

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentAddDiscussionCommentActivity
import com.ixletix.online.campus.utils.LoadState

class CommentEditorJsBridge(val activity: ContentAddDiscussionCommentActivity) {

    @JavascriptInterface
    fun onMentionWasSelected() {
        val analytics = AnalyticsTracker.firebaseAnalytics
        analytics.logEvent("mention_user_selected", AnalyticsTracker.createItemBundle())
    }

    @JavascriptInterface
    fun onGetText(editorText: String) {
        // Text delivered when no save is pending is ignored.
        if (activity.isSaving) {
            // Converting to a Spanned and trimming removes tags and surrounding whitespace, so
            // "<p> </p>" becomes empty and is rejected.
            val cleanEditorText = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(editorText, Html.FROM_HTML_MODE_LEGACY)
            else
                Html.fromHtml(editorText)).trim()

            // Nothing is posted in this case, and since isSaving is still cleared below, the user
            // has to press save again.
            if (TextUtils.isEmpty(cleanEditorText)) {
                Toast.makeText(activity, "Empty message", Toast.LENGTH_SHORT).show()
            } else {
                // The rest reads views and changes view model state, so it is moved from the
                // JavaScript thread to the main thread.
                activity.webView?.post(object : Runnable {
                    override fun run() {
                        val analytics = AnalyticsTracker.firebaseAnalytics
                        analytics.logEvent("forum_common_create_discussion_post", AnalyticsTracker.createItemBundle())

                        // Mentions are detected only by the literal userid=" attribute in the raw
                        // editor HTML.
                        if (editorText.contains("userid=\"")) {
                            analytics.logEvent("create_discussion_post_with_mention", AnalyticsTracker.createItemBundle())
                        }
                        // Get discussion subject
                        val subject = if (activity.type == 1) {
                            activity.subject
                        } else {
                            activity.findViewById<AppCompatEditText>(R.id.subjectEditText).text.toString()
                        }

                        // Add the discussion
                        val viewModel = activity.mAddCommentViewModel
                        val files = activity.files
                        // The loading state is set before either request starts.
                        viewModel.postResult.value = ViewModelActionState(LoadState.LOADING, null, null)

                        // Check if there are files to upload
                        var _forEachIndex = 0
                        for (index in files) {
                            _forEachIndex++
                            if (index.fileUrl?.startsWith("/") == true || index.uri != null) {
                                viewModel.uploadFiles(subject, editorText, files, _forEachIndex - 1, 0)
                                // Returns from run only, so addDiscussion is skipped when an
                                // upload starts.
                                return
                            }
                        }

                        // No valid files to upload, do not send requests for file uploading
                        viewModel.addDiscussion(subject, editorText, 1L)
                    }
                })
            }
        }
        // Runs on the JavaScript thread, possibly before the posted Runnable has run.
        activity.isSaving = false
    }
}
