/*
 * Success consumer that sets a quiz attempt as SUCCESS on the LiveData it was given. A value that
 * is not an attempt fails the cast, and setValue requires the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.utils.LoadState

class QuizAttemptHandler<T>(private val resultLiveData: MutableLiveData<ViewModelActionState<ContentQuizAttemptData>>) : Consumer<Any> {
    override fun accept(it: Any) {
        resultLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, it as ContentQuizAttemptData))
    }

}
