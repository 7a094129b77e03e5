/*
 * On a failed discussion request, prints the stack trace and sets ERROR on discussionResult with
 * an empty message, so observers get no error text.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ErrorLogCallback2(private val viewModel: AddDiscussionViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        (value as Throwable).printStackTrace()
        viewModel.discussionResult.value =
            ViewModelActionState(
                LoadState.ERROR,
                message = ""
            )
    }
}
