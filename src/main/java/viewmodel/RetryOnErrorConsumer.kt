package viewmodel

import io.reactivex.functions.Consumer

/**
 * The [Consumer] that retries loading Discussions when an error happens.
 */
internal class RetryOnErrorConsumer<T>(private val viewModel: AddDiscussionViewModel) : Consumer<T> {
    override fun accept(error: T) {
        (error as Throwable).printStackTrace()
        // Every error starts another load, and no retry count is kept.
        viewModel.loadDiscussions();
    }
}
