package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/** A lock, pin or star request failed: logs it and reports the error. */
class LockErrorConsumer(private val viewModel: ContentDiscussion2ViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        viewModel.actionState.postValue(ViewModelActionState(LoadState.ERROR, null, error.message))
    }
}

typealias PinErrorConsumer = LockErrorConsumer
typealias StarErrorConsumer = LockErrorConsumer
