/*
 * On tap, re-enables swiping through the adapter's swipeStates, then passes the conversation item
 * to the listener's onFavouriteClick.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ConversationItem

class ConversationOptionClickListener(
    val adapter: ConversationAdapter2,
    val item: ConversationItem
) :
    View.OnClickListener {
    override fun onClick(it: View) {
        adapter.swipeStates.setSwipeEnabled(true)
        adapter.listener.onFavouriteClick(item)
    }
}
