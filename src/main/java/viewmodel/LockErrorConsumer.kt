package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/** A lock, pin or star request failed: logs it and reports the error. */
class LockErrorConsumer(private val viewModel: ContentDiscussion2ViewModel) : ia.b_2<Throwable> {
    override fun a(error: Throwable) {
        error.printStackTrace()
        viewModel.actionState.postValue(ViewModelActionState(LoadState.ERROR, null, error.message))
    }
}

typealias PinErrorConsumer = LockErrorConsumer
typealias StarErrorConsumer = LockErrorConsumer
