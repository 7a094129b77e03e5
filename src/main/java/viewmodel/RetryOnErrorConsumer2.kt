/*
 * On error, prints the stack trace and retries by calling loadMember with the same contactId.
 */
package viewmodel

import io.reactivex.functions.Consumer

class RetryOnErrorConsumer2<T>(
    val viewModel: ConversationMemberViewModel,
    val contactId: Long
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        error.printStackTrace()
        viewModel.loadMember(contactId)
    }
}
