/*
 * Logs a forum error's stack trace, then sets an ERROR state with an empty message and no
 * exception on the target's discussion data.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class ErrorReportConsumer(private val target: ForumViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        target.discussionLiveData.setValue(ViewModelActionState(LoadState.ERROR, data = null, message = "", exception = null))
    }
}
