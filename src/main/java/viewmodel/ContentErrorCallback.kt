/*
 * Reports a failed discussion request: prints the stack trace and sets itemResult to an error with
 * an empty message.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ContentErrorCallback<T>(private val contentViewModel: DiscussionViewModel2) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        throwable.printStackTrace()
        contentViewModel.itemResult.setValue(
                ViewModelActionState(LoadState.ERROR, null, "", null, null))
    }
}
