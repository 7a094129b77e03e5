/*
 * Callback for reporting a picked conversation's id, member id and name.
 */
package app.ui.campus

interface ConversationSelectListener {
    fun onConversationSelected(
        conversationId: Long?,
        memberId: Long?,
        conversationName: String?
    )
}
