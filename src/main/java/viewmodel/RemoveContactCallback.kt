/*
 * When a contact removal completes, logs an analytics event and reloads the member for userId. The
 * emitted value is ignored.
 */
package viewmodel

import app.analytics.AnalyticsTracker
import io.reactivex.functions.Consumer

class RemoveContactCallback<T>(private val profileViewModel: ConversationMemberViewModel,
                               private val userId: Long) : Consumer<T> {
    override fun accept(t: T) {
        AnalyticsTracker.firebaseAnalytics.logEvent("profile_remove_contact", AnalyticsTracker.createItemBundle())
        profileViewModel.loadMember(userId)
    }
}
