/*
 * Sets an ERROR state carrying the throwable's message on ConversationMemberViewModel's
 * coursesLiveData. setValue means this must run on the main thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class CourseListErrorCallback<T>(private val viewModel: ConversationMemberViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        viewModel.coursesLiveData.value = ViewModelActionState(LoadState.ERROR, null, (t as Throwable).message, exception = null)
    }
}
