/*
 * Maps an emitted site info to the request that sets the current user's picture from the draft
 * item draftItemId. A fixed third value of 0 is sent with it.
 */
package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class UpdatePictureMapper(
    private val repository: WebServiceRepository,
    private val draftItemId: Long
) : Function<Any, ObservableSource<*>> {
    override fun apply(t: Any): ObservableSource<*> {
        return repository.api.updateUserPhoto(
            (t as SiteInfoResponse).getUserId(), draftItemId, 0,
            "", "json", "core_user_update_picture"
        )
    }
}
