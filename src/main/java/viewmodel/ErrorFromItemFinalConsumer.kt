package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/** A failed reply load: the error state carries an empty message. */
class ErrorFromItemFinalConsumer(val viewModel: DiscussionViewModel2) : ia.b_2<Throwable> {
    override fun a(t: Throwable) {
        t.printStackTrace()
        viewModel.discussionsResult.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
