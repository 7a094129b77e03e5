/*
 * Collects a free-text answer through an EssayView. While the user types, the text is stored in
 * options under fieldKey, and an empty text clears options. Collecting is asynchronous:
 * collectAnswers loads a script into the editor's web view, and the onTextReady callback fills
 * options and posts a SubmitRunnable that submits them and validates. enabledState remembers the
 * last enabled state, so setEnabled only acts when the state actually changes.
 */
package app.questionnaire.view

import android.content.Context
import android.view.View
import android.widget.TextView
import app.questionnaire.AnswerSink
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.view.BaseQuestionnaireView
import com.ixletix.online.campus.view.EssayView
import kotlinx.android.synthetic.main.view_questionnaire_essay.view.requiredTextView
import kotlinx.android.synthetic.main.view_questionnaire_essay.view.validationTextView

class EssayQuestionnaireView(context: Context) : BaseQuestionnaireView(context) {

    private var enabledState: Boolean = true

    init {
        inflate(context, R.layout.view_questionnaire_essay, this)
    }

    override fun bind(
        question: QuestionnaireInfo,
        answers: List<QuestionnaireChoices>?,
        enabled: Boolean,
        responses: Map<String, String>?
    ) {
        super.bind(question, answers, enabled, responses)

        requiredTextView.visibility = if (question.isRequired) View.VISIBLE else View.GONE
        // This records the view's enabled state after super.bind, as the baseline for later
        // setEnabled calls.
        enabledState = isEnabled

        essayView.run {
            // Inside run, hashCode belongs to the essay view, so the view gets an id derived from
            // its own hash and loses its layout id.
            id = hashCode()
            setEssayContent(question.content, responses?.get(fieldKey) ?: "", enabled)
            setOnTextChangedListener(object : EssayView.OnTextChangedListener {
                override fun onTextChanged2(text: String) {
                    if (text.isEmpty()) options.clear() else options[fieldKey] = text
                    // Validation is posted to the view's message queue instead of running inside
                    // the text callback.
                    post(object : Runnable {
                        override fun run() {
                            updateValidation()
                        }
                    })
                }
            })
        }

        if (enabled) {
            updateValidation()
        }
    }

    override fun getValidationTextView(): TextView = validationTextView

    override fun collectAnswers(answerSink: AnswerSink) {
        // options is cleared before the text is requested, so only the text returned by
        // onTextReady gets submitted.
        options.clear()
        essayView.apply {
            onTextReady = { text ->
                if (text.isEmpty()) options.clear() else options[fieldKey] = text
                post(SubmitRunnable(answerSink, this@EssayQuestionnaireView))
            }
            // When mEditorWebView is null, no script is loaded.
            mEditorWebView?.loadUrl(CampusContentUtils.OverlayTemplates.textGetterScript)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabledState != enabled) {
            enabledState = enabled
            // Only a change to disabled reloads the current text into the essay view; re-enabling
            // does nothing here.
            if (!enabled) {
                essayView.loadContent(essayView.currentText)
            }
        }
    }

    // Looked up once, before bind gives the view its own id.
    private val essayView: EssayView by lazy { findViewById(R.id.essayView) }
}
