/*
 * Turns an emitted site info into the add_discussion content request for one course module. The
 * cast reads the current user's id, so any input that is not a SiteInfoResponse throws
 * ClassCastException.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * The fixed strings after the user id pick the mod_hsuforum component, the add_discussion method
 * and the tool_mobile_get_content function.
 */
internal class AddDiscussionMapper(
    private val repository: WebServiceRepository,
    private val courseModuleId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t:Any): ObservableSource<*> {
        return repository.api.invokeComponentShort(
            courseModuleId,
            (t as SiteInfoResponse).getUserId(),
            "",
            "json",
            "mod_hsuforum",
            "add_discussion",
            "cmid",
            "appismobile",
            1,
            "userid",
            "tool_mobile_get_content"
        )
    }
}
