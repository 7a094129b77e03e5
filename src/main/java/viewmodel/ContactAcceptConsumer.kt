/*
 * When an accept-contact call emits, logs a profile_accept_contact analytics event, ignores the
 * emitted value and reloads the member for courseId.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.AnalyticsTracker

class ContactAcceptConsumer(val viewModel: ConversationMemberViewModel, val courseId: Long) : Consumer<Any> {
    override fun accept(t: Any) {
        AnalyticsTracker.firebaseAnalytics.logEvent("profile_accept_contact", AnalyticsTracker.createItemBundle())
        viewModel.loadMember(courseId)
    }
}
