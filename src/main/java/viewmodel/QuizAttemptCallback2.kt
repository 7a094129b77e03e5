package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

/**
 * Publishes the loaded ContentQuizAttemptData as SUCCESS on attemptResults. A value of any other
 * type throws ClassCastException before anything is set.
 */
class QuizAttemptCallback2(private val viewModel: QuizAttemptViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        viewModel.attemptResults.value =
            ViewModelActionState(
                LoadState.SUCCESS,
                value as ContentQuizAttemptData
            )
    }
}
