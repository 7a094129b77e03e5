/*
 * Handles a discussion load failure by printing the throwable's stack trace and posting an ERROR
 * state, with null data and an empty message, to the owner's discussionsLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorMessageConsumer2<T>(val owner: DiscussionViewModel) : Consumer<T> {
    override fun accept(err: T) {
        (err as Throwable).printStackTrace()
        owner.discussionsLiveData.postValue(
            ViewModelActionState(
                LoadState.ERROR,
                null,
                ""
            )
        )
    }
}
