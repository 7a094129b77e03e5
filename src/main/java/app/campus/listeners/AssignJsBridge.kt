/*
 * Receives callbacks from the assignment editor's JavaScript and turns them into actions on the
 * assignment activity. onGetText submits the editor's HTML only when a save was requested and
 * there is something to send. onGetWordsCount works out a word count and posts a runnable to the
 * web view container that either updates or hides the word-limit panel.
 */
package app.campus.listeners

import android.widget.FrameLayout
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentAssignActivity
import kotlin.jvm.internal.Ref

class AssignJsBridge(private val activity: ContentAssignActivity) {

    @android.webkit.JavascriptInterface
    fun onGetText(html: String) {
        if (activity.saveRequested) {
            val text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                android.text.Html.fromHtml(html)
            }
            // The submission counts as empty only when the stripped text is blank, the markup has
            // no image, link or iframe tag, and no files are attached.
            if (android.text.TextUtils.isEmpty(text.trim()) && !html.contains("<img") && !html.contains("<a") && !html.contains("<iframe") && activity.files.isEmpty()) {
                android.widget.Toast.makeText(activity, com.getsmarter.onlinecampus.R.string.assign_nothing_was_submitted, android.widget.Toast.LENGTH_SHORT).show()
            } else {
                // JavascriptInterface callbacks arrive off the main thread, so the submission is
                // posted to the web view.
                activity.webView?.post {
                    activity.submitAssignment(html)
                }
            }
        }
        // Cleared on every call, so a later text callback with no new save request submits
        // nothing.
        activity.saveRequested = false
    }

    @android.webkit.JavascriptInterface
    fun onGetWordsCount(count: Int) {
        // The reported count is lowered by one and floored at zero. For example, 5 becomes 4, and
        // 1 or 0 becomes 0.
        val wordCount = Ref.IntRef().apply { element = if (count - 1 > 0) count - 1 else 0 }
        val viewModel = activity.assignViewModel
        if (viewModel.wordLimitEnabled && viewModel.wordLimit > 0 && activity.editable) {
            // pendingState holds the last count posted, so a repeated equal count posts no update.
            if (activity.pendingState != wordCount.element) {
                activity.pendingState = wordCount.element
                activity.findViewById<FrameLayout>(R.id.webViewContainer).post(WordsLimitUpdater(activity, wordCount))
            }
        } else {
            activity.findViewById<FrameLayout>(R.id.webViewContainer).post(WordsLimitHider(activity, wordCount))
        }
    }
}
