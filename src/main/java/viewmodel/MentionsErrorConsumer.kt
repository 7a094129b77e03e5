/*
 * Prints the throwable and posts ERROR with an empty message to discussionsResult of the view
 * model held by MentionsHolder.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class MentionsErrorConsumer(val holder: ContentViewModel.MentionsHolder) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        holder.viewModel.discussionsResult.postValue(
                ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
