/*
 * Reports a clicked conversation member to the owning adapter's listener; with a null member,
 * clicks do nothing.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ConversationMemberItem

class ConversationMemberClickListener(
    private val owner: ConversationMemberAdapter,
    private val member: ConversationMemberItem?
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (member != null) owner.listener.onMemberClick(member)
    }
}
