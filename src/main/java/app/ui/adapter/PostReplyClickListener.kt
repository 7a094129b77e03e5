/*
 * Turns a click into onReplyRequested for its post; with no adapter listener the click is ignored.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class PostReplyClickListener(
    val adapter: ForumPostAdapter,
    val item: ContentDiscussion2Item
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener?.onReplyRequested(item)
    }
}
