/*
 * On tap, forwards the discussion item to the ContentDiscussionAdapter listener. Because of the ?.
 * call, the tap does nothing when no listener is set.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class DiscussionItemClickListener(
        private val adapter: ContentDiscussionAdapter,
        private val item: ContentDiscussion2Item
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.onItemClick(item)
    }
}
