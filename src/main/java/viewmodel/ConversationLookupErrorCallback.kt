package viewmodel

/**
 * The lookup of the conversation with a member failed, e.g. because the two have none yet: a new
 * conversation with that member is opened instead.
 */
class ConversationLookupErrorCallback(private val viewModel: ConversationViewModel) : ia.b_2<Throwable> {
    override fun a(t: Throwable) {
        t.printStackTrace()
        viewModel.loadMessages()
    }
}
