/*
 * Extracts displayable html from content templates and posts it to statusLiveData as SUCCESS
 * tagged with the WISTIA module type, or posts ERROR with empty text when no template has html.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

class ContentTemplateCallback<T>(private val viewModel: CourseModuleViewModel) : Consumer<ContentOtherDataResponse> {
    override fun accept(otherData: ContentOtherDataResponse) {

        val templates = otherData.templates
        // The last template with non-empty html wins
        var html = String()
        // Example: templates whose html values are "a", null, "b" and "" leave html as "b"; a null
        // template list leaves it empty.
        templates?.forEach {
            val temp = it.html
            when (temp) {
                null -> return@forEach
                String() -> return@forEach
                else -> html = temp
            }
        }
        // An empty result covers both a null template list and templates whose html values are all
        // null or empty.
        when (html) {
            String() -> viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
            else -> viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, html, null,
            CampusContentUtils.ModuleType.WISTIA))
        }
    }
}
