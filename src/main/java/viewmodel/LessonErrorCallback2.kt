/*
 * Error consumer for lesson answer submission that prints the stack trace and posts ERROR with an
 * empty message to answerLoadState.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class LessonErrorCallback2<T> (val viewModel: LessonPageViewModel) : Consumer<Any> {
    override fun accept(tData: Any?) {
        (tData as Throwable).printStackTrace()
        viewModel.answerLoadState.postValue(ViewModelActionState(LoadState.ERROR, null, ""))
    }
}
