/*
 * Reports a click as onProfileClicked for the stored discussion item; nothing happens if the
 * adapter's listener is null.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class PostItemClickListener(
    val adapter: DiscussionAdapter,
    val item: ContentDiscussionItem
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener?.onProfileClicked(item)
    }
}
