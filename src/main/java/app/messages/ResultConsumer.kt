package app.messages

import com.ixletix.online.campus.data.model.SiteInfoResponse

class ResultConsumer<T>(
    private val owner: WebServiceRepository.ResponseHandler
) : ia.b_2<T> {

    override fun a(t: T) {
        // Input of any other type throws before anything reaches the session store.
        val resp = t as SiteInfoResponse
        owner.repository.sessionStore.setSiteInfo(resp)
    }
}
