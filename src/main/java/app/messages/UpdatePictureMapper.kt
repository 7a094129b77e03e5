package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class UpdatePictureMapper(
    private val repository: WebServiceRepository,
    private val draftItemId: Long
) : Function<Any, SingleSource<*>> {
    override fun apply(t: Any): SingleSource<*> {
        // The picture comes from draftItemId and applies to the user taken from the upstream
        // SiteInfoResponse.
        return repository.api.updatePicture(
            (t as SiteInfoResponse).userId, draftItemId, 0,
            "", "json", "core_user_update_picture"
        )
    }
}
