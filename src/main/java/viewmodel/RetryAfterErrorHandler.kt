package viewmodel

class RetryAfterErrorHandler<T>(private val viewModel: ConversationMemberViewModel, private val delay: Long) : ia.b_2<Any>{
    override fun a(it: Any) {
        (it as Throwable).printStackTrace()
        // Each failure reloads after the same delay, and this handler keeps no retry count.
        viewModel.loadMember(delay)
    }
}
