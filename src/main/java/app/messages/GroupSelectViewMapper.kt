/*
 * Maps an emitted site info to the groupselect_view content request for one course module in one
 * course. It also sends the current user's id, which comes from the site info.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class GroupSelectViewMapper(
    private val repository: WebServiceRepository,
    private val courseModuleId: Long,
    private val courseId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t:Any): ObservableSource<*> {
        // The cast throws ClassCastException when the upstream emits anything other than a
        // SiteInfoResponse.
        return repository.api.invokeCustomComponent(
            courseModuleId,
            courseId,
            (t as SiteInfoResponse).getUserId(),
            "",
            "json",
            "mod_groupselect",
            "groupselect_view",
            "cmid",
            "courseid",
            "userid",
            "appismobile",
            1,
            "tool_mobile_get_content"
        )
    }
}
