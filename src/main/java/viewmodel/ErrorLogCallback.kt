/*
 * Error consumer for forum discussion loads that prints the stack trace and posts ERROR with an
 * empty message to discussionsLiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ErrorLogCallback<T> (val viewModel: ForumDiscussionViewModel) : Consumer<Any> {
    override fun accept(tData: Any) {
        val e = tData as Throwable
        e.printStackTrace()
        viewModel.discussionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
    }
}
