/*
 * When a list result arrives, it marks the contact request as sent by setting a SUCCESS state
 * holding true on flagLiveData, then logs the send event to analytics.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContactRequestSentConsumer<T>(val viewModel: ConversationMemberViewModel) : Consumer<List<T>> {

    override fun accept(result: List<T>) {
        // The list's contents are ignored. setValue, unlike postValue, must run on the main
        // thread, so the source has to emit there.
        viewModel.flagLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, true, null, null))

        AnalyticsTracker.firebaseAnalytics.a.zzg(
            "profile_send_contact_request",
            AnalyticsTracker.createItemBundle()
        )
    }
}
