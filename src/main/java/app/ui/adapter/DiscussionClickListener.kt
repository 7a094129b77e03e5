/*
 * Click handler that reports one fixed discussion item to the adapter's listener. It does nothing
 * when that listener is null.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class DiscussionClickListener(
    val adapter: DiscussionAdapter2,
    val item: ContentDiscussionItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.onItemClick(item)
    }
}
