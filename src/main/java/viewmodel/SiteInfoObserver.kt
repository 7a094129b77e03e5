/*
 * Saves the received site info through the view model's dataStorageHelper. It then sets the same
 * response on siteInfoState as a SUCCESS state.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.utils.LoadState

class SiteInfoObserver(private val viewModel: IntercomViewModel) : Consumer<Any> {
  override fun accept(t: Any?) {
    val siteInfoResponse: SiteInfoResponse = t as SiteInfoResponse
    siteInfoResponse.userId

    viewModel.dataStorageHelper.setSiteInfo(siteInfoResponse)

    viewModel.siteInfoState.setValue(
      ViewModelActionState (
        LoadState.SUCCESS,
        data = siteInfoResponse,
      )
    )
  }
}
