/*
 * Publishes the result of finishing a lesson attempt on finishAttemptState: SUCCESS with the
 * response, or ERROR with empty text when the response is null. That ERROR matches the state
 * LessonErrorCallback posts on failure.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentLessonFinishAttemptResponse
import com.ixletix.online.campus.utils.LoadState

class LessonFinishCallback<T>(private val viewModel: LessonFinishViewModel) : Consumer<ContentLessonFinishAttemptResponse?> {
    override fun accept(finishAttempt: ContentLessonFinishAttemptResponse?) {

        when (finishAttempt) {
            null -> viewModel.finishAttemptState.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
            else -> viewModel.finishAttemptState.postValue(ViewModelActionState(LoadState.SUCCESS, finishAttempt, null, null))
        }
    }
}
