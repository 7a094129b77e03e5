/*
 * Prints the stack trace of a failed QuestionnaireViewModel request and posts a bare ERROR to
 * answerSaved.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorCallback(val viewModel: QuestionnaireViewModel) : Consumer<Any> {
    override fun accept(error: Any?) {
        (error as Throwable).printStackTrace()
        viewModel.answerSaved.postValue(ViewModelActionState(LoadState.ERROR))
    }
}
