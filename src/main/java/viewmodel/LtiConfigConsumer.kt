/*
 * Pulls a Base64 payload out of the JavaScript of a ContentOtherDataResponse and decodes it to
 * HTML. It posts that HTML to the view model's statusLiveData as LTI_CUSTOM content, or posts an
 * ERROR state when no text results.
 */
package viewmodel

import android.util.Base64
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import app.ui.adapter.HtmlUtils
import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState

/**
 * The [Consumer] for a Course Content.
 */
class LtiConfigConsumer<T>(private val viewModel: CourseModuleViewModel) : Consumer<T> {
    override fun accept(value: T) {
        val response = value as ContentOtherDataResponse
        var ltiJsData = ""
        // Matches "const string =", then exactly two spaces, then a double-quoted value; group 1
        // is the text between the quotes.
        val re = "const string = {2}\"(.*)\"".toRegex()
        response.javascript?.let {
            // replace is used only to visit each match, and every match is returned unchanged.
            // When there are several matches, the last one sets ltiJsData.
            re.replace(it) { match ->
                re.find(match.value)?.let { ss -> ltiJsData = ss.groups[1]!!.value }
                match.value
            }
        }
        var htmlOutput = ""
        try {
            // An empty ltiJsData decodes to an empty string and leads to the ERROR branch. A
            // decoding exception is logged and also leaves htmlOutput empty.
            val decodedBytes = Base64.decode(ltiJsData, Base64.DEFAULT)
            htmlOutput = String(decodedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            HtmlUtils.log("", "${e.message}")
        }


        if (htmlOutput.isEmpty()) {
            viewModel.statusLiveData.postValue(
                ViewModelActionState(LoadState.ERROR, null, "", exception = null)
            )
        } else {
            // Single-quoted value attributes become double-quoted, so value='x' /> turns into
            // value="x" />.
            viewModel.statusLiveData.postValue(
                ViewModelActionState(
                    LoadState.SUCCESS,
                    htmlOutput.replace("value='", "value=\"").replace("' />", "\" />"),
                    null,
                    contentType = CampusContentUtils.ModuleType.LTI_CUSTOM
                )
            )
        }

    }
}
