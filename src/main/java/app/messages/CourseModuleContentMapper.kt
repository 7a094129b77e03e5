/*
 * Turns a SiteInfoResponse into an invokeComponentAction8 call that requests
 * tool_mobile_get_content for the mod_wistia component's mobile_course_view.
 */
package app.messages

import io.reactivex.functions.Function
import com.ixletix.online.campus.data.model.SiteInfoResponse

class CourseModuleContentMapper<T, R>(
    private val api: WebServiceRepository,
    private val courseId: Long,
    private val cmId: Long
) : Function<T, R> {

    override fun apply(t: T): R {
        val resp = t as SiteInfoResponse
        // Passes courseId, cmId and the site-info user id first. Later string arguments repeat the
        // names courseid, cmid and userid, together with app platform and URL-scheme entries.
        return api.api.invokeComponentAction8(
            courseId,
            cmId,
            resp.getUserId(),
            "",
            "json",
            "mod_wistia",
            "mobile_course_view",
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
        ) as R
    }
}
