/*
 * Opens the group contacts screen for the conversation shown in the handler's activity, passing
 * its conversation id and its title as the group name in intent extras.
 */
package app.campus.listeners

import android.content.Intent
import android.view.View
import com.ixletix.online.campus.activity.ConversationGroupContactsActivity
import com.ixletix.online.campus.activity.ConversationMessagesActivity

class OpenGroupContactsClickListener(
    private val handler: ConversationMessagesActivity.ConversationMembersHandler
) : View.OnClickListener {
    override fun onClick(v: View) {
        handler.activity.let {
            val conversationId = it.conversationId
            val groupName = it.title
            it.startActivity(
                Intent(it, ConversationGroupContactsActivity::class.java)
                    .putExtra("EXTRA_CONVERSATION_ID", conversationId)
                    .putExtra("EXTRA_TITLE", groupName)
            )
        }
    }
    
}
