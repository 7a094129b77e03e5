/*
 * Sets the quiz view model's attemptLiveData to SUCCESS with the received attempt;
 * QuizErrorConsumer fills the same LiveData on failure.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class QuizAttemptConsumer(val viewModel: ContentQuizViewModel) : Consumer<ContentQuizAttemptData> {
    override fun accept(t: ContentQuizAttemptData) {
        viewModel.attemptLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, t, null, null))
    }
}
