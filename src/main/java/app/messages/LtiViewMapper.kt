package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class LtiViewMapper(
    private val repository: WebServiceRepository,
    private val courseModuleId: Long,
    private val courseId: Long
) : Function<Any, SingleSource<*>> {
    override fun apply(t:Any): SingleSource<*> {
        // Besides the ids, sends fixed arguments: URL scheme moodlemobile, appismobile 1 and
        // platform android; the cast requires SiteInfoResponse upstream.
        return repository.api.invokeComponentMethodBatch(
            courseModuleId,
            courseId,
            (t as SiteInfoResponse).userId,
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
