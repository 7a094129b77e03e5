/*
 * Passes a clicked discussion item to the owner adapter's listener, and does nothing if that
 * listener is null.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentDiscussionItem

class DiscussionItemClickListener2(private val owner: DiscussionAdapter, val item: ContentDiscussionItem) :
  View.OnClickListener {

  override fun onClick(v: View) {
    owner.listener?.onItemClicked(item)
  }
}
