package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/** A failed reply load: the error state carries an empty message. */
class ErrorFromItemFinalConsumer(val viewModel: DiscussionViewModel2) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        viewModel.discussionsResult.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
