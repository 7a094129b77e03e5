/*
 * Opens the profile screen for one conversation member when its view is clicked, using the
 * activity held by the members handler both to build the intent from the member's id and to start
 * it.
 */
package app.campus.listeners

import android.view.View
import com.ixletix.online.campus.activity.ConversationMessagesActivity
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.ConversationMemberItem

/**
 * Click listener that opens the profile for the related user
 */
class MemberProfileClickListener(
    private val item: ConversationMemberItem,
    private val handler: ConversationMessagesActivity.ConversationMembersHandler
) : View.OnClickListener {
    override fun onClick(v: View) {
        handler.activity.let {
            it.startActivity(
                ProfileActivity.createIntent(
                    it,
                    item.id
                )
            )
        }
    }
}
