/*
 * On failure, prints the stack trace and posts an ERROR state, with an empty message, to
 * discussionLiveData, the LiveData that DiscussionFinder also writes.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class DiscussionErrorHandler<T>(private val viewModel: ForumViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()

        viewModel.discussionLiveData.postValue(
                ViewModelActionState(LoadState.ERROR, null, "", null, null)
        )
    }
}
