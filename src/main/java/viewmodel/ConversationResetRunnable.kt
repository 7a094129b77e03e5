/*
 * A Runnable that refetches the conversation with false each time it runs.
 */
package viewmodel

class ConversationResetRunnable(private val conversationListViewModel: ConversationViewModel) : Runnable {
    override fun run() {
        conversationListViewModel.fetchConversation(false)
    }
}
