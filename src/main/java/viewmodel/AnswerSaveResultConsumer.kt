/*
 * Turns a Boolean save result into a state posted to the owner's answerSaved: SUCCESS carrying
 * true, or ERROR.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class AnswerSaveResultConsumer<T>(val owner: QuestionnaireViewModel) : Consumer<T> {
    override fun accept(result: T) {
        // A false result gives ERROR with no data, and a value of T that is not a Boolean throws
        // ClassCastException.
        if (result as Boolean)
            owner.answerSaved.postValue(
                ViewModelActionState(
                    LoadState.SUCCESS, true
                )
            )
        else owner.answerSaved.postValue(
            ViewModelActionState(
                LoadState.ERROR
            )
        )
    }
}
