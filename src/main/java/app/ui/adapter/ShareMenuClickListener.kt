/*
 * On click, shows a popup menu anchored to the row's moreImageView with one share entry; choosing
 * it copies a forum discussion link for the item to the clipboard and shows a confirmation toast.
 */
package app.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.CampusContentUtils

class ShareMenuClickListener(private val adapter: DiscussionAdapter2,
                                        private val holder: DiscussionAdapter2.DiscussionViewHolder,
                                        private val discussionItem: ContentDiscussionItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        val popup = PopupMenu(adapter.context,
                holder.itemView.findViewById<AppCompatImageView>(R.id.moreImageView))
        // Item id 0 is the value the menu listener below checks for.
        popup.menu.add(0, 0, 0, adapter.context.getString(R.string.forum_discussion_share))
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == 0) {

                // The link joins the campus base URL, the discussion number as the d parameter and
                // the post id as the #p fragment.
                val url = "${CampusContentUtils.getBaseUrl()}/mod/hsuforum/discuss.php?d=${discussionItem.discussion}#p${discussionItem.id}"
                val context = adapter.context
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(context.getString(R.string.app_name),url)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(adapter.context, R.string.forum_discussion_share_message, Toast.LENGTH_SHORT).show()
            }
            // Returns true for every item, so the menu treats each click as handled.
            true
        }
        popup.show()
    }
}
