/*
 * Maps an emitted site info to the forum_discussions_view content request for one course module
 * and course. It sends the current user's id, the posts-per-page value and an optional filter.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class ForumDiscussionsMapper(
    private val repository: WebServiceRepository,
    private val filterName: String,
    private val courseModuleId: Long,
    private val courseId: Long,
    private val postsPerPage: String
) : Function<Any, ObservableSource<*>> {
    override fun apply(t:Any): ObservableSource<*> {
        val formData = mutableMapOf<String, String>()
        // Optional filter passed as an extra content argument
        if (filterName.isNotEmpty()) {
            formData["args[5][name]"] = "filter"
            formData["args[5][value]"] = filterName
        }
        // With filterName "" the form map stays empty and no filter is sent. Any other value, say
        // "abc", adds args[5][name]=filter and args[5][value]=abc alongside the fixed arguments.
        return repository.api.invokeComponentAction7(
            courseModuleId,
            courseId,
            (t as SiteInfoResponse).getUserId(),
            postsPerPage,
            formData,
            "",
            "json",
            "mod_hsuforum",
            "forum_discussions_view",
            "cmid",
            "appismobile",
            1,
            "courseid",
            "userid",
            "sort",
            "tool_mobile_get_content"
        )
    }
}
