/*
 * Handles taps on discussion rows. A row tap opens the discussion screen, while the other three
 * callbacks each flip one flag of the tapped discussion: lock, star or pin. Each toggle logs an
 * analytics event named after the action the current flag implies and posts LOADING to the view
 * model's discussionsLiveData. It then subscribes to a REST call sent with the inverted flag and
 * keeps the subscription in disposables. A toggle does nothing when the view model or its
 * forumItem is null.
 */
package app.content

import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import app.ui.adapter.ContentDiscussionAdapter
import com.ixletix.online.campus.activity.ContentDiscussion2Activity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.utils.LoadState
import viewmodel.CourseReloadConsumer
import viewmodel.ErrorLogCallback
import viewmodel.ErrorMessageCallback
import viewmodel.LoadErrorConsumer
import viewmodel.ReadStatusCallback
import viewmodel.ResponseCallbackWithId

class DiscussionItemActions(private val host: ForumDiscussionsFragment) : ContentDiscussionAdapter.ContentDiscussionListener {
    override fun onItemClick(item: ContentDiscussion2Item) {
        // Without a forum item, the forum id falls back to -1 and its name to an empty string,
        // which is wrapped in a one-element list.
        host.safeContext.startActivity(ContentDiscussion2Activity.createIntent(
            host.safeContext,
            host.courseId,
            host.contentId,
            item.discussion,
            item.id,
            host.forumItem?.id ?: -1,
            item.subject,
            listOf(host.forumItem?.name ?: "")))

        AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussion_view_open", AnalyticsTracker.createItemBundle())
    }

    override fun onProfileClick(item: ContentDiscussion2Item) {
        // The forumItem here is the view model's, and return leaves onProfileClick altogether
        // because run is inline.
        host.viewModel?.run {
            val id = forumItem?.id ?: return

            // The event names the action the tap performs, so a locked discussion logs the unlock
            // event.
            if (item.locked) {
                AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussion_unlock_pressed", AnalyticsTracker.createItemBundle())
            } else {
                AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussion_lock_pressed", AnalyticsTracker.createItemBundle())
            }

            // postValue queues the LOADING state for the main thread before the request starts.
            discussionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            // Unlike the star and pin calls, this one also receives the forum id, and the success
            // consumer gets the view model and that id.
            disposables.addAll(mRestApiHelper
                .setForumLockState(
                    id,
                    item.discussion,
                    !item.locked
                )
                .subscribe(
                    CourseReloadConsumer<Any>(this, id),
                    ErrorLogCallback<Any>(this)
                )
            )
        }
    }

    /**
     * Uses the same pattern as the lock toggle but flips the starred flag, with a different pair
     * of success and error callbacks.
     */
    override fun onFavouriteClick(item: ContentDiscussion2Item) {
        host.viewModel?.run {
            val id = forumItem?.id ?: return

            if (item.starred) {
                AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussion_unstar_pressed", AnalyticsTracker.createItemBundle())
            } else {
                AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussion_star_pressed", AnalyticsTracker.createItemBundle())
            }

            discussionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            disposables.addAll(mRestApiHelper
                .toggleForumFavourite(
                    item.discussion,
                    !item.starred
                )
                .subscribe(
                    ResponseCallbackWithId<Any>(this, id),
                    LoadErrorConsumer(this)
                )
            )
        }
    }

    /**
     * Flips the pinned flag. A pinned discussion logs the unpin event and sends false.
     */
    override fun onMoreClick(item: ContentDiscussion2Item) {
        host.viewModel?.run {
            val id = forumItem?.id ?: return

            if (item.pinned) {
                AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussion_unpin_pressed", AnalyticsTracker.createItemBundle())
            } else {
                AnalyticsTracker.firebaseAnalytics.logEvent("forum_discussion_pin_pressed", AnalyticsTracker.createItemBundle())
            }

            discussionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            disposables.addAll(mRestApiHelper
                .setForumPinState(
                    item.discussion,
                    !item.pinned
                )
                .subscribe(
                    ReadStatusCallback<Any>(this, id),
                    ErrorMessageCallback<Any>(this)
                )
            )
        }
    }

}
