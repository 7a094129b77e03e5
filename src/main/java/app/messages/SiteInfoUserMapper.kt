package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Swaps the upstream site info for the lookup of the current site user.
 */
internal class SiteInfoUserMapper(
    private val callable: UserIdCallable
) : Function<Any, ObservableSource<*>> {
    override fun apply(siteInfoResponse: Any): ObservableSource<*> {
        val mobileWebService = callable.repository.api
        // Throws ClassCastException unless the upstream value is a SiteInfoResponse.
        val userId = (siteInfoResponse as SiteInfoResponse).getUserId()
        return mobileWebService.getUserById(userId)
    }
}
