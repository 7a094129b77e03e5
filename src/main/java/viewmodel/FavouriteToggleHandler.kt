/*
 * Handles the result of a favourite toggle. When the first response has no error, it clears the
 * conversation's favourite flag, posts SUCCESS with false and logs an analytics event. Otherwise
 * it posts ERROR with an empty message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.utils.LoadState

class FavouriteToggleHandler<T>(private val viewModel: ConversationViewModel) : Consumer<Any> {
    override fun accept(it: Any) {
        // An empty list gives a null error, which counts as success, and so does an empty error
        // string.
        val error = (it as List<BaseResponse>).getOrNull(0)?.error
        if (error.isNullOrEmpty()) {
            // Skipped silently when the view model holds no conversation.
            viewModel.conversation?.isFavourite = false
            viewModel.sendResultLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, false))
            // ANALYTICS ---->
            AnalyticsTracker.firebaseAnalytics.a.zzg("chat_toggle_favorite", AnalyticsTracker.createItemBundle())
        } else {
            viewModel.sendResultLiveData.postValue(ViewModelActionState(LoadState.ERROR, message = ""))
        }
    }
}
