package viewmodel

class RetryOnErrorConsumer2<T>(
    val viewModel: ConversationMemberViewModel,
    val contactId: Long
) : ia.b_2<Throwable> {

    override fun a(error: Throwable) {
        error.printStackTrace()
        // On any error, the member for contactId is loaded again.
        viewModel.loadMember(contactId)
    }
}
