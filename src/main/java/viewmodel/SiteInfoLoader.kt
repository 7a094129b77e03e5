/*
 * Supplies site info: wraps an already known response in Observable.just, and only when none was
 * given asks the owner's restApiHelper to fetch it.
 */
package viewmodel

import io.reactivex.Observable
import com.ixletix.online.campus.data.model.SiteInfoResponse
import java.util.concurrent.Callable

internal class SiteInfoLoader(private val owner: IntercomViewModel, private val siteInfo: SiteInfoResponse?) : Callable<Observable<SiteInfoResponse>> {
    override fun call(): Observable<SiteInfoResponse> {
        return if (siteInfo == null) owner.restApiHelper.getSiteInfo() else Observable.just(siteInfo)
    }
}
