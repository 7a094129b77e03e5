/*
 * Logs a failed discussion load's stack trace and sets an ERROR state with an empty message on the
 * target's discussions data.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class LoadErrorConsumer(private val target: ForumDiscussionViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        target.discussionsLiveData.setValue(ViewModelActionState(LoadState.ERROR, data = null, message = "", exception = null))
    }
}
