package viewmodel

import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ContactRequestSentConsumer<T>(val viewModel: ConversationMemberViewModel) : ia.b_2<List<T>> {

    override fun a(result: List<T>) {
        // Success is flagged whatever the list holds, and the contact request event is then logged
        // to analytics.
        viewModel.flagLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, true, null, null))

        AnalyticsTracker.firebaseAnalytics.a.zzg(
            "profile_send_contact_request",
            AnalyticsTracker.createItemBundle()
        )
    }
}
