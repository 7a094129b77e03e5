package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class AnswerSaveResultConsumer<T>(val owner: QuestionnaireViewModel) : ia.b_2<T> {
    override fun a(result: T) {
        // True gives SUCCESS with data true. False gives ERROR with no data. A non-Boolean throws.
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
