/*
 * Handles the result of a favourite call for a conversation. The first response in the list
 * decides the outcome. On success the view model's conversation is flagged as favourite, a SUCCESS
 * state is posted and an analytics event is logged.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.utils.LoadState

class ChatFavouriteObserver(private val viewModel: ConversationViewModel) : Consumer<Any> {
  override fun accept(t: Any?) {
    val responses: List<BaseResponse> = t as List<BaseResponse>
    val response: BaseResponse? = responses.getOrNull(0)

    // An empty list counts as success, because the safe calls leave the error null. So does a
    // response whose error is null or empty.
    if (response?.error.isNullOrEmpty()) {
      viewModel.conversation?.run {
        isFavourite = true
      }
      viewModel.sendResultLiveData.postValue(ViewModelActionState (
        LoadState.SUCCESS,
        data = true,
      ))
      AnalyticsTracker.firebaseAnalytics.logEvent("chat_toggle_favorite", AnalyticsTracker.createItemBundle())
    } else {
      viewModel.sendResultLiveData.postValue(ViewModelActionState (
        LoadState.ERROR,
        message = "",
      ))
    }
  }
}
