/*
 * Holds a nullable list of recently accessed items beside the web service, passing 4 to
 * BaseRepository.
 */
package app.content2

import app.base.BaseRepository
import app.messages.WebServiceRepository
import com.ixletix.online.campus.data.model.RecentlyAccessedItemResponse

class RecentlyAccessedList(
    @JvmField val webService: WebServiceRepository
) : BaseRepository(4) {
    @JvmField
    var items: List<RecentlyAccessedItemResponse>? = null
}
