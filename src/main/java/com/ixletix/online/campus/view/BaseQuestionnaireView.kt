/*
 * Base frame layout for one questionnaire item. bind stores the item's info, choices and saved
 * responses, and seeds the options map from those responses. Subclasses supply the validation
 * TextView. updateValidation runs validateQuestionnaire over info, choices and options, then shows
 * the resulting message or hides the text. Enabling the view recomputes validation, while
 * disabling hides the text.
 */
package com.ixletix.online.campus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.analytics.QuestionnaireValidator.validateQuestionnaire
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import app.questionnaire.QuestionnaireItemView

abstract class BaseQuestionnaireView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), QuestionnaireItemView {

    var info: QuestionnaireInfo? = null
    var choices: List<QuestionnaireChoices>? = null
    var responses: Map<String, String>? = null
    var fieldKey: String = ""
    val options: MutableMap<String, String> = mutableMapOf()

    abstract fun getValidationTextView(): TextView

    override fun bind(info: QuestionnaireInfo, choices: List<QuestionnaireChoices>?, enabled: Boolean, responses: Map<String, String>?) {
        fieldKey = info.fieldKey
        this.info = info
        this.choices = choices
        this.responses = responses
        // Responses are merged rather than replaced, so keys left in options by an earlier bind
        // survive unless overwritten.
        responses?.let { options.putAll(it) }
    }

    // Does nothing until bind has set info.
    fun updateValidation() {
        info?.let {
            val validationMessages = validateQuestionnaire(context, it, choices, options)
            if (validationMessages.validationText.isNotEmpty()) {
                getValidationTextView().text = validationMessages.validationText
                getValidationTextView().visibility = View.VISIBLE
            } else
                getValidationTextView().visibility = View.INVISIBLE
        }
    }

    override fun setEnabled(newValue: Boolean) {
        super.setEnabled(newValue)
        if (newValue)
            updateValidation()
        else
            getValidationTextView().visibility = View.GONE
    }
}
