/*
 * Shows a single-answer question as radio choices in a MultiChoiceView. bind adds one choice per
 * answer, marks the saved one as selected and listens on the radio group. On each change it stores
 * the view's selectedTag in options under fieldKey and re-runs validation. setEnabled forwards the
 * state to the choice view, and collectAnswers hands options to the sink.
 */
package app.questionnaire.view

import android.content.Context
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import app.questionnaire.AnswerSink
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.view.BaseQuestionnaireView
import com.ixletix.online.campus.view.MultiChoiceView
import kotlinx.android.synthetic.main.view_questionnaire_multi_choice.view.requiredTextView
import kotlinx.android.synthetic.main.view_questionnaire_multi_choice.view.validationTextView

class MultiChoiceQuestionnaireView(context: Context) : BaseQuestionnaireView(context) {

    init {
        View.inflate(context, R.layout.view_questionnaire_multi_choice, this)
    }

    override fun bind(
        question: QuestionnaireInfo,
        answers: List<QuestionnaireChoices>?,
        enabled: Boolean,
        responses: Map<String, String>?
    ) {
        super.bind(question, answers, enabled, responses)

        requiredTextView.visibility = if (question.isRequired) View.VISIBLE else View.GONE
        choiceView.setTitle(question.content)
        val selectedId = responses?.get(question.fieldKey) ?: -1
        // Questions of type "1" are keyed by choice id, all others by answer id
        answers?.forEachIndexed { index, answer ->
            val isAnswerSelected: Boolean = when (question.typeId) {
                "1" -> {
                    // For example, with type "1", a choice whose choiceId is "7" is selected when
                    // the saved response is "7".
                    answer.choiceId == selectedId
                }
                else -> {
                    answer.id == selectedId
                }
            }
            // An answer whose relevant id is null is skipped, but index still advances, so the
            // positions passed to addChoice can have gaps.
            when (question.typeId) {
                "1" ->
                    answer.choiceId?.let {
                        choiceView.addChoice(answer.content, index, it, isAnswerSelected, enabled)
                    }

                else -> {
                    answer.id?.let {
                        choiceView.addChoice(answer.content, index, it, isAnswerSelected, enabled)
                    }
                }
            }
        }
        // Any change reads selectedTag; when it is null, options keeps its previous entry, but
        // validation still runs.
        choiceView.findViewById<RadioGroup>(R.id.radioGroup)?.setOnCheckedChangeListener { _, _ ->
            choiceView.selectedTag?.let {
                options[fieldKey] = it
            }
            updateValidation()
        }

        // A disabled question is not validated while it is being bound.
        if (enabled) {
            updateValidation()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        choiceView.setEnabled(enabled)
    }

    override fun getValidationTextView(): TextView = validationTextView

    override fun collectAnswers(answerSink: AnswerSink) {
        answerSink.submit(options)
        updateValidation()
    }

    /**
     * Looked up by id on every access; nothing is cached.
     */
    private val choiceView get() = findViewById<MultiChoiceView>(R.id.choiceView)
}
