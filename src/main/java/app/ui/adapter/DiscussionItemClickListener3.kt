/*
 * Passes the bound discussion item to the adapter listener's onItemClick; when the adapter has no
 * listener, the click is ignored.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class DiscussionItemClickListener3(private val owner: DiscussionAdapter2,
                                   private val item: ContentDiscussionItem)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.listener?.onItemClick(item)
    }
}
