package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/** The lock request failed: logs it and reports the error. */
class LockErrorConsumer(private val viewModel: ContentDiscussion2ViewModel) : ia.b_2<Throwable> {
    override fun a(error: Throwable) {
        error.printStackTrace()
        viewModel.actionState.i(ViewModelActionState(LoadState.ERROR, null, error.message))
    }
}
