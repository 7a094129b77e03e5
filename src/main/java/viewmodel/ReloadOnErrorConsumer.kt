package viewmodel

import io.reactivex.functions.Consumer

/**
 * On error, prints the stack trace and asks the owner to load its messages again.
 */
class ReloadOnErrorConsumer<T>(val owner: ConversationViewModel) : Consumer<T> {
    override fun accept(it: T) {
        (it as Throwable).printStackTrace()
        owner.loadMessages()

    }
}
