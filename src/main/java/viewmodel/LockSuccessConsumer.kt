package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.utils.LoadState

/** The lock, pin or star state changed: reports it and reloads the discussion so the header shows it. */
class LockSuccessConsumer(private val viewModel: ContentDiscussion2ViewModel) : Consumer<BaseResponse> {
    override fun accept(response: BaseResponse) {
        viewModel.actionState.postValue(ViewModelActionState(LoadState.SUCCESS, null, null))
        viewModel.reloadDiscussion()
    }
}

typealias PinSuccessConsumer = LockSuccessConsumer
typealias StarSuccessConsumer = LockSuccessConsumer
