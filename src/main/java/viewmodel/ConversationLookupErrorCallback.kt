package viewmodel

import io.reactivex.functions.Consumer

/**
 * The lookup of the conversation with a member failed, e.g. because the two have none yet: a new
 * conversation with that member is opened instead.
 */
class ConversationLookupErrorCallback(private val viewModel: ConversationViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        viewModel.loadMessages()
    }
}
