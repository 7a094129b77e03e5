/*
 * Posts a loaded quiz attempt to attemptLiveData as a success, but only when success is true; for
 * false or null, the attempt is dropped.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class QuizAttemptCallback<T>(private val quizViewModel: ContentQuizViewModel,
                             private val success: Boolean?) : Consumer<T> {
    override fun accept(t: T) {
        val data = t as ContentQuizAttemptData
        if (success == true) {
            quizViewModel.attemptLiveData.postValue(
                    ViewModelActionState(LoadState.SUCCESS, data, null, null, null))
        }
    }
}
