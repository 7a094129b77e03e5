/*
 * Finds the page whose contentId matches and publishes its text to statusLiveData as a PAGE
 * success. The raw HTML body is published, unless it renders to blank text, in which case the
 * page's intro is used. When no page matches, an error with the message "Empty data" is published.
 */
package viewmodel

import android.os.Build
import android.text.Html
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentPageResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class PageContentCallback<T>(private val pageViewModel: CourseModuleViewModel,
                             private val contentId: Long) : Consumer<T> {
    override fun accept(t: T) {
        val data = t as ContentPageResponse
        var found = false
        var subject: String? = null
        for (page in data.pages) {
            if (page.contentId == contentId) {
                found = true
                subject = page.content
                val content: String
                // The flag-taking overload of Html.fromHtml needs API 24 (N); older devices use
                // the one-argument form. The rendered text only serves the blankness test below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    content = Html.fromHtml(subject, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    content = Html.fromHtml(subject).toString()
                }

                // Fall back to the intro when the page body has no visible text
                if (content.trim().isEmpty()) {
                    // For example, a body of "<p></p>" renders to nothing but whitespace, so the
                    // intro is published instead.
                    subject = page.intro
                } else {
                    subject = page.content
                }
                // The loop stops at the first page with this contentId.
                break
            }
        }

        if (found) {
            pageViewModel.statusLiveData.setValue(
                    ViewModelActionState(LoadState.SUCCESS, subject, null, CampusContentUtils.ModuleType.PAGE, null))
        } else {
            pageViewModel.statusLiveData.setValue(
                    ViewModelActionState(LoadState.ERROR, null, "Empty data", null, null))
        }
    }
}
