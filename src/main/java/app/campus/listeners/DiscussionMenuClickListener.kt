/*
 * Builds a popup menu of discussion actions anchored at the more icon, then sends the chosen
 * action to the discussion's view model. Each entry is added only when the item, or the pinnable
 * flag passed in, allows it. Its label reflects the current state, so choosing it requests the
 * opposite state. A chosen action first posts a loading state, then subscribes to the REST call
 * with success and error consumers, and the view model keeps the disposable.
 */
package app.campus.listeners

import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentDiscussion2Activity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState
import viewmodel.LockErrorConsumer
import viewmodel.LockSuccessConsumer
import viewmodel.PinErrorConsumer
import viewmodel.PinSuccessConsumer
import viewmodel.StarErrorConsumer
import viewmodel.StarSuccessConsumer

class DiscussionMenuClickListener(private val activity: ContentDiscussion2Activity, private val item: ContentDiscussion2Item, private val pinnable: Boolean) : View.OnClickListener {
    override fun onClick(v: View) {
        val popupMenu = PopupMenu(activity, activity.findViewById<AppCompatImageView>(R.id.moreImageView))
        // Item ids 0, 1 and 2 mean lock, pin and star. The click handler below switches on these
        // ids, so both places must stay in step.
        if (item.canLock) {
            popupMenu.menu.add(0, 0, 0, activity.getString(if (item.locked) com.getsmarter.onlinecampus.R.string.forum_discussion_unlock_discussion else com.getsmarter.onlinecampus.R.string.forum_discussion_lock_discussion))
        }
        // Pinning depends on the flag passed to the constructor, not on a field of the item.
        if (pinnable) {
            popupMenu.menu.add(0, 1, 0, activity.getString(if (item.pinned) com.getsmarter.onlinecampus.R.string.forum_discussion_unpin_discussion else com.getsmarter.onlinecampus.R.string.forum_discussion_pin_discussion))
        }
        if (item.canFavourite) {
            popupMenu.menu.add(0, 2, 0, activity.getString(if (item.starred) com.getsmarter.onlinecampus.R.string.forum_discussion_unstar_discussion else com.getsmarter.onlinecampus.R.string.forum_discussion_star_discussion))
        }
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                0 -> {
                    val viewModel = ContentDiscussion2Activity.getViewModel(activity)
                    // The loading state is posted before the request is subscribed, so it is set
                    // before any consumer can report an outcome.
                    viewModel.actionState.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                    // The item's flag is negated, so a locked discussion gets an unlock request
                    // and vice versa. The item itself is not changed here.
                    viewModel.disposables.addAll(
                        viewModel.mRestApiHelper.setForumLockState(viewModel.forumId, item.discussion, !item.locked)
                            .subscribe(LockSuccessConsumer(viewModel), LockErrorConsumer(viewModel))
                    )
                }
                // Pinning and starring send only the discussion, while locking also sends the
                // forum id.
                1 -> {
                    val viewModel = ContentDiscussion2Activity.getViewModel(activity)
                    viewModel.actionState.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                    viewModel.disposables.addAll(
                        viewModel.mRestApiHelper.setForumPinState(item.discussion, !item.pinned)
                            .subscribe(PinSuccessConsumer(viewModel), PinErrorConsumer(viewModel))
                    )
                }
                2 -> {
                    val viewModel = ContentDiscussion2Activity.getViewModel(activity)
                    viewModel.actionState.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                    viewModel.disposables.addAll(
                        viewModel.mRestApiHelper.toggleForumFavourite(item.discussion, !item.starred)
                            .subscribe(StarSuccessConsumer(viewModel), StarErrorConsumer(viewModel))
                    )
                }
            }
            // Returning true marks every menu click as handled, including ids that match no
            // branch.
            true
        }
        popupMenu.show()
    }
}
