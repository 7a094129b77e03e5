/*
 * Sends a click on a post's text to onPostSelected, skipped when the adapter's listener is null.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussion2Item

class PostTextClickListener(
    val adapter: ForumPostAdapter,
    val item: ContentDiscussion2Item
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener?.onPostSelected(item)
    }
}
