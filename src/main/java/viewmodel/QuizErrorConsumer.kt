/*
 * Sets attemptLiveData to ERROR with an empty message and drops the throwable without printing it.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class QuizErrorConsumer(val viewModel: ContentQuizViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.attemptLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
