/*
 * Saves one question's answers for its section through the questionnaire view model. The flag is
 * true only when the view's validation text is not visible, and the last argument is false.
 * Afterwards the question's tab is refreshed.
 */
package app.campus.listeners

import android.view.View
import com.ixletix.online.campus.activity.ContentQuestionnaireActivity
import com.ixletix.online.campus.view.BaseQuestionnaireView
import app.questionnaire.AnswerSink

class QuestionnaireAnswerSaver(private val activity: ContentQuestionnaireActivity, private val view: BaseQuestionnaireView, private val questionIndex: Int, private val sectionIndex: Int) : AnswerSink {
    override fun submit(answers: Map<String, String>) {
        ContentQuestionnaireActivity.getViewModel(activity).saveAnswers(answers, questionIndex, sectionIndex, view.getValidationTextView().visibility != View.VISIBLE, false)
        activity.updateTabState(questionIndex)
    }
}
