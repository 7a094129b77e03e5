/*
 * Reports a failed assignment request: prints the throwable's stack trace, then sets the
 * assignment view model's submission status to an error with an empty message.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class AssignErrorCallback<T>(private val assignViewModel: AssignmentSubmissionViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
            throwable.printStackTrace()
            assignViewModel.submissionStatus.setValue(
                    ViewModelActionState(LoadState.ERROR, null, "", null, null))
        }
}
