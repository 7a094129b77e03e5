/*
 * Sets an ERROR state with an empty message on attemptResults. The incoming throwable is ignored,
 * so nothing is cast or logged.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ErrorStateCallback(private val viewModel: QuizAttemptViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        viewModel.attemptResults.value =
            ViewModelActionState(
                LoadState.ERROR,
                message = ""
            )
    }
}
