/*
 * Prints a forum error's stack trace and posts a bare ERROR state, with no data or message, to the
 * owner's forumInfo.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class LiveErrorConsumer<T>(val owner: ForumDiscussionViewModel2): Consumer<T> {
    override fun accept(err: T) {
        (err as Throwable).printStackTrace()
        owner.forumInfo.postValue(ViewModelActionState(status = LoadState.ERROR))
    }

}
