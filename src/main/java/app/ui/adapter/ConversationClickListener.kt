/*
 * On tap, passes the bound conversation item to ConversationAdapter2's listener through
 * onItemClick.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ConversationItem

class ConversationClickListener(
        private val adapter: ConversationAdapter2,
        private val item: ConversationItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener.onItemClick(item)
    }
}
