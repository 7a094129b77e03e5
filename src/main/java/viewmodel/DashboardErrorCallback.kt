/*
 * Error consumer for forum discussions that prints the stack trace and posts a bare ERROR state to
 * the forum view model's discussionsLiveData.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class DashboardErrorCallback<T> (val viewModel: ForumViewModel) : Consumer<Any> {
    override fun accept(tData: Any) {
        (tData as Throwable).printStackTrace()
        viewModel.discussionsLiveData.postValue(ViewModelActionState(LoadState.ERROR))
    }
}
