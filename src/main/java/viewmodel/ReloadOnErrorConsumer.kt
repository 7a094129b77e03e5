package viewmodel

class ReloadOnErrorConsumer<T>(val owner: ConversationViewModel) : ia.b_2<T> {
    override fun a(it: T) {
        (it as Throwable).printStackTrace()
        // A failure triggers a reload rather than an error state.
        owner.loadMessages()

    }
}
