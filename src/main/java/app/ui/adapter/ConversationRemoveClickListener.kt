/*
 * On tap, first passes the conversation item to the listener's onDeleteClick, then disables
 * swiping through the adapter's swipeStates.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ConversationItem

class ConversationRemoveClickListener(
    val adapter: ConversationAdapter2,
    val item: ConversationItem
) :
    View.OnClickListener {
    override fun onClick(it: View) {
        adapter.listener.onDeleteClick(item)
        adapter.swipeStates.setSwipeEnabled(false)
    }
}
