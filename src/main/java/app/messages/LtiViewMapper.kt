/*
 * Maps an emitted site info to the mobile_lticustom_view content request. It sends the course id,
 * the course module id and the current user's id taken from the site info.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class LtiViewMapper(
    private val repository: WebServiceRepository,
    private val courseModuleId: Long,
    private val courseId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t:Any): ObservableSource<*> {
        // Fixed name/value pairs mark the app as mobile, set the platform to "android" and set the
        // custom URL scheme to "moodlemobile".
        return repository.api.invokeComponentAction4(
            courseId,
            courseModuleId,
            (t as SiteInfoResponse).getUserId(),
            "",
            "json",
            "mod_lticustom",
            "mobile_lticustom_view",
            "appcustomurlscheme",
            "moodlemobile",
            "appismobile",
            1,
            "appplatform",
            "android",
            "courseid",
            "cmid",
            "userid",
            "tool_mobile_get_content"
        )
    }
}
