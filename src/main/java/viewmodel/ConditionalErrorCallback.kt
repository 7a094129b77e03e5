/*
 * Error consumer for quiz attempts. It posts an error state only when success is true; for false
 * or null, the failure is dropped without any logging.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ConditionalErrorCallback<T>(private val quizViewModel: ContentQuizViewModel,
                                  private val success: Boolean?) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        if (success == true) {
            quizViewModel.attemptLiveData.postValue(
                    ViewModelActionState(LoadState.ERROR, null, "", null, null))
        }
    }
}
