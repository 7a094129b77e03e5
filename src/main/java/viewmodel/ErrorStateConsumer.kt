/*
 * Logs a discussion loading error and posts an ERROR state with an empty message to the owner's
 * discussionsLiveData. The value is cast to Throwable first.
 */
package viewmodel

import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState

/**
 * The [Consumer] that handles errors that happen while loading Discussions.
 */
internal class ErrorStateConsumer<T>(private val viewModel: DiscussionViewModel) : Consumer<T> {
    override fun accept(error: T) {
        (error as Throwable).printStackTrace()
        viewModel.discussionsLiveData.postValue(
            ViewModelActionState(LoadState.ERROR, null, "", exception = null)
        )

    }
}
