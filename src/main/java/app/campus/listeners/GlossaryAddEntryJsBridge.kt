/*
 * Receives the glossary editor's JavaScript callbacks. onGetText checks that there is text or a
 * selected file. On the main thread it then gathers the concept, keywords and three switch states,
 * and hands the entry to the view model, either through the upload call or directly. onTextChanged
 * records whether the content is non-blank and posts a runnable to refresh the screen.
 */
package app.campus.listeners

import android.widget.FrameLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentGlossaryAddEntryActivity
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class GlossaryAddEntryJsBridge(private val activity: ContentGlossaryAddEntryActivity) {

    @android.webkit.JavascriptInterface
    fun onGetText(html: String) {
        val text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            android.text.Html.fromHtml(html)
        }
        // Unlike the assignment check, markup such as images or links does not count here. Only
        // visible text or a selected file allows submission.
        if (android.text.TextUtils.isEmpty(text.trim()) && activity.selectedFiles.isEmpty()) {
            android.widget.Toast.makeText(activity, com.getsmarter.onlinecampus.R.string.assign_nothing_was_submitted, android.widget.Toast.LENGTH_SHORT).show()
        } else {
            activity.webView?.post {
                val viewModel = activity.viewModel
                val glossaryId = activity.glossaryId
                val concept = activity.findViewById<TextInputEditText>(R.id.conceptLayout).text.toString()
                val keywords = activity.findViewById<TextInputEditText>(R.id.keywordsInput).text.toString()
                val files = activity.selectedFiles
                // The switches become 1 or 0 in the order autoLinking, caseSensitive, wholeWords.
                // They are passed by position to both view-model calls, so this order must match
                // those parameters.
                val switches = listOf(R.id.autoLinking, R.id.caseSensitive, R.id.wholeWords)
                    .map { if (activity.findViewById<SwitchMaterial>(it).isChecked) 1 else 0 }
                viewModel.addEntryState.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                // A file given by a path or a uri sends the entry through the upload call
                files.forEachIndexed { index, file ->
                    if (file.fileUrl?.startsWith("/") == true || file.uri != null) {
                        viewModel.uploadAttachments(glossaryId, concept, html, keywords, files, switches[0], switches[1], switches[2], index, 0L)
                        // The first local file ends the block after starting the upload with its
                        // index and 0. So at most one upload call is made and addEntry is skipped.
                        // Entries with only remote files, or none, go to addEntry.
                        return@post
                    }
                }
                viewModel.addEntry(glossaryId, concept, html, keywords, switches[0], switches[1], switches[2], null)
            }
        }
    }

    @android.webkit.JavascriptInterface
    fun onTextChanged(content: String) {
        // Any non-whitespace content enables the concept field, while whitespace alone disables
        // it.
        activity.conceptFieldEnabled = content.trim().toString().length > 0
        activity.findViewById<FrameLayout>(R.id.webViewContainer).post(GlossaryAddEntryRunnable(activity))
    }
}
