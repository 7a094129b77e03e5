/*
 * Casts each value it receives to SiteInfoResponse and stores it in the session store of the
 * handler's repository.
 */
package app.messages

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.SiteInfoResponse

class ResultConsumer<T>(
    private val owner: WebServiceRepository.ResponseHandler
) : Consumer<T> {

    override fun accept(t: T) {
        val resp = t as SiteInfoResponse
        owner.repository.sessionStore.setSiteInfo(resp)
    }
}
