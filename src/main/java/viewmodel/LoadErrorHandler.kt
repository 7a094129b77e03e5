/*
 * On failure, prints the stack trace and posts an ERROR state, with an empty message, to the forum
 * discussion view model's discussionsLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

internal class LoadErrorHandler<T>(private val viewModel: ForumDiscussionViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        viewModel.discussionsLiveData.postValue(
                ViewModelActionState(LoadState.ERROR, null, "", null, null)
        )

    }
}
