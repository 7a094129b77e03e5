package viewmodel

import io.reactivex.functions.Consumer

/**
 * On failure, prints the stack trace and still reloads discussions, leaving groupIndex unchanged.
 */
class GroupSelectErrorCallback(private val viewModel: DiscussionViewModel): Consumer<Any> {
    override fun accept(value: Any) {
        (value as Throwable).printStackTrace()
        viewModel.reloadDiscussions()
    }
}
