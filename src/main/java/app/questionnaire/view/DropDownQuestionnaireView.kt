/*
 * Shows a question as a single-select spinner inside a DropDownView and keeps the chosen choice id
 * in options under fieldKey. bind fills the items, reselects the saved response and then attaches
 * a selection listener that rewrites options and re-runs validation. setEnabled passes the state
 * on to the drop-down, and collectAnswers hands options to the sink.
 */
package app.questionnaire.view

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.questionnaire.AnswerSink
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.view.BaseQuestionnaireView
import com.ixletix.online.campus.view.DropDownView
import kotlinx.android.synthetic.main.view_questionnaire_drop_down.view.requiredTextView
import kotlinx.android.synthetic.main.view_questionnaire_drop_down.view.validationTextView

class DropDownQuestionnaireView(context: Context) : BaseQuestionnaireView(context) {

    init {
        inflate(context, R.layout.view_questionnaire_drop_down, this)
    }

    override fun bind(
        info: QuestionnaireInfo,
        choiceList: List<QuestionnaireChoices>?,
        enabled: Boolean,
        responses: Map<String, String>?
    ) {
        super.bind(info, choiceList, enabled, responses)
        requiredTextView.visibility = if (info.isRequired) VISIBLE else GONE
        dropDownView.setTitle(info.content)
        choiceList?.forEach {
            try {
                // A choice without an id is still listed, with an empty string as its id.
                dropDownView.addItem(it.content, it.id ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val selectedId = responses?.get(fieldKey)
        selectedId?.let {
            // The saved id is matched by position in the drop-down's id list; -1 means it matches
            // no current choice, and the spinner keeps its default selection.
            val dropdownIndex = dropDownView.ids.indexOf(it)
            if (dropdownIndex != -1) {
                dropDownView.findViewById<AppCompatSpinner>(R.id.spinner).setSelection(dropdownIndex)
            }
        }
        dropDownView.adapter.notifyDataSetChanged()
        // The listener is attached after the saved selection has been set.
        dropDownView.findViewById<AppCompatSpinner>(R.id.spinner)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    val id = dropDownView.getSelectedId()
                    // options is cleared first, so it never holds more than one entry; picking an
                    // item whose id is empty leaves options empty.
                    options.clear()
                    if (id.isNotEmpty()) {
                        options[fieldKey] = id
                    }
                    updateValidation()
                }

                // Losing the selection empties options, and validation then sees no answer.
                override fun onNothingSelected(parent: AdapterView<*>) {
                    options.clear()
                    updateValidation()
                }
            }
        // Assigning isEnabled goes through the override below, so the drop-down gets the same
        // state.
        isEnabled = enabled
        if (enabled) {
            updateValidation()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        dropDownView.isEnabled = enabled
    }

    override fun getValidationTextView(): TextView = validationTextView

    override fun collectAnswers(answerSink: AnswerSink) {
        answerSink.submit(options)
        updateValidation()
    }

    /**
     * Looked up by id on every access; nothing is cached.
     */
    private val dropDownView get() = findViewById<DropDownView>(R.id.dropDownView)
}
