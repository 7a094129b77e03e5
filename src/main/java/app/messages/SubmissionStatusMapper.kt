/*
 * Maps an emitted site info to the submission status request for assignmentId and the current
 * user. The user's id is read from the site info through the cast.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class SubmissionStatusMapper(
    private val repository: WebServiceRepository,
    private val assignmentId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t:Any): ObservableSource<*> {
        return repository.api.getSubmissionStatus(
            assignmentId, (t as SiteInfoResponse).getUserId(), "", "json",
            "mod_assign_get_submission_status"
        )
    }
}
