/*
 * Forwards a tapped discussion card's item to the adapter listener's onItemClick, or does nothing
 * when that listener is null.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class ContentDiscussionItemClickListener(
    val adapter: ContentDiscussionAdapter,
    val item: ContentDiscussion2Item
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener?.onItemClick(item)
    }
}
