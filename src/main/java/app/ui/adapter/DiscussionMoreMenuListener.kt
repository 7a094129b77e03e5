/*
 * Builds and shows a popup menu anchored on the row's more icon. The lock, pin and star entries
 * are added only when the item or adapter allows them, and each label reflects the item's current
 * state. Item ids 0, 1 and 2 decide which adapter listener callback receives the item. The
 * listener is nullable, so when it is null a tap does nothing.
 */
package app.ui.adapter

import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class DiscussionMoreMenuListener(
        private val adapter: ContentDiscussionAdapter,
        private val holder: ContentDiscussionAdapter.ContentDiscussionViewHolder,
        private val item: ContentDiscussion2Item
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val popupMenu = PopupMenu(adapter.context, holder.itemView.findViewById<AppCompatImageView>(id.moreImageView))
        if (item.canLock) {
            popupMenu.menu.add(0, 0, 0, adapter.context.getString(if (item.locked) R.string.forum_discussion_unlock_discussion else R.string.forum_discussion_lock_discussion))
        }
        // Pin depends on the adapter's readOnly flag (the forum's canpindiscussions), not on a per-item permission.
        if (adapter.readOnly) popupMenu.menu.add(0, 1, 0, adapter.context.getString(if (item.pinned) R.string.forum_discussion_unpin_discussion else R.string.forum_discussion_pin_discussion))
        if (item.canFavourite) {
            popupMenu.menu.add(0, 2, 0, adapter.context.getString(if (item.starred) R.string.forum_discussion_unstar_discussion else R.string.forum_discussion_star_discussion))
        }
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                0 -> adapter.listener?.onProfileClick(item)
                1 -> adapter.listener?.onMoreClick(item)
                2 -> adapter.listener?.onFavouriteClick(item)
            }
            // Returning true marks every menu click as handled, including an id that matches no
            // branch above.
            true
        }
        popupMenu.show()
    }
}
