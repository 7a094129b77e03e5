/*
 * Error consumer that prints the stack trace and calls loadMember again with the delay it was
 * built with.
 */
package viewmodel

import io.reactivex.functions.Consumer

class RetryAfterErrorHandler<T>(private val viewModel: ConversationMemberViewModel, private val delay: Long) : Consumer<Any>{
    override fun accept(it: Any) {
        (it as Throwable).printStackTrace()
        viewModel.loadMember(delay)
    }
}
