/*
 * Submits one question's answers through the questionnaire view model. The flag is true only when
 * the view's validation text is not visible. Afterwards the question's tab and the dot visibility
 * are refreshed, and unlike the saver, no section index is passed.
 */
package app.campus.listeners

import android.view.View
import com.ixletix.online.campus.activity.ContentQuestionnaireActivity
import com.ixletix.online.campus.view.BaseQuestionnaireView
import app.questionnaire.AnswerSink

class QuestionnaireAnswerSubmitter(private val activity: ContentQuestionnaireActivity, private val view: BaseQuestionnaireView, private val questionIndex: Int) : AnswerSink {
    override fun submit(answers: Map<String, String>) {
        ContentQuestionnaireActivity.getViewModel(activity).submitAnswers(answers, questionIndex, view.getValidationTextView().visibility != View.VISIBLE)
        activity.updateTabState(questionIndex)
        activity.updateDotVisibility()
    }
}
