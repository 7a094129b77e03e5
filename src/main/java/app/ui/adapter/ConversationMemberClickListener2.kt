/*
 * Click listener that gives the member captured at bind time to the search adapter's listener
 * through onMemberSelected.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ConversationSearchMemberItem

class ConversationMemberClickListener2(private val adapter: ConversationSearchAdapter, private val member: ConversationSearchMemberItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener.onMemberSelected(member)
    }
}
