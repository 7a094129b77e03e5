package viewmodel

import com.ixletix.online.campus.data.model.SiteInfoResponse
import java.util.concurrent.Callable

/**
 * Reuses the given site info when present and makes no request. Only when it is null is the site
 * info fetched through the owner's mRestApiHelper.
 */
internal class SiteInfoLoader(private val owner: IntercomViewModel, private val siteInfo: SiteInfoResponse?) : Callable<fa.d_2<SiteInfoResponse>> {
    override fun call(): fa.d_2<SiteInfoResponse> {
        return if (siteInfo == null) owner.restApiHelper.getSiteInfo() else fa.d_2.f(siteInfo)
    }
}
