/*
 * Shows a question as one check box per answer choice and keeps the ticked ones in the shared
 * options map, each under a key built from fieldKey and the choice id with the value "1". bind
 * builds the boxes, restores ticks from saved responses and wires a listener to each box. Ticking
 * or unticking updates options and re-runs validation. collectAnswers hands options to the sink
 * and validates again.
 */
package app.questionnaire.view

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.questionnaire.AnswerSink
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.view.BaseQuestionnaireView
import kotlinx.android.synthetic.main.view_questionnaire_check_box.view.requiredTextView
import kotlinx.android.synthetic.main.view_questionnaire_check_box.view.titleTextView
import kotlinx.android.synthetic.main.view_questionnaire_check_box.view.validationTextView

class CheckBoxQuestionnaireView(context: Context) : BaseQuestionnaireView(context) {

    init {
        View.inflate(context, R.layout.view_questionnaire_check_box, this)
    }

    override fun bind(
        question: QuestionnaireInfo,
        answers: List<QuestionnaireChoices>?,
        enabled: Boolean,
        responses: Map<String, String>?
    ) {
        super.bind(question, answers, enabled, responses)
        requiredTextView.visibility = if (question.isRequired) View.VISIBLE else View.GONE
        // The text is trimmed first and the two entities are replaced afterwards, so "
        // A&amp;B&nbsp;C " becomes "A&B C".
        titleTextView.text =
            (question.contentStripped as CharSequence).trim().toString().replace("&nbsp;", " ").replace("&amp;", "&")
        // Each choice is built inside its own try, so a failure on one choice is printed and
        // skipped and the remaining boxes still appear.
        answers?.forEachIndexed { index, answer ->
            try {
                val checkBox = CheckBox(context)
                // For a fieldKey of "q5" and a choice id of "12", the key is "q5_12".
                val key = "${fieldKey}_${answer.id}"
                // Only the exact string "1" marks a saved choice as ticked; any other value or a
                // missing entry leaves it unticked.
                val isChecked = responses?.get(key) == "1"
                checkBox.text = answer.content.replace("\n", " ")
                checkBox.isEnabled = enabled
                // The tag carries the choice id, so the listener can rebuild the same key without
                // holding on to the answer.
                checkBox.tag = answer.id
                checkBox.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.titleColor
                    )
                )
                // A numeric choice id becomes the view id, otherwise the position is used
                checkBox.id = try {
                    answer.id?.toInt() ?: index
                } catch (e: Exception) {
                    // For example, a choice id of "abc" fails to parse, so the third box gets the
                    // id 2.
                    index
                }
                checkBox.isChecked = isChecked
                // The listener is attached after the saved state has been applied, so restoring a
                // tick does not run it.
                checkBox.setOnCheckedChangeListener { button, isChecked ->
                    val key = "${fieldKey}_${button.tag as String?}"
                    if (isChecked) {
                        // Unticking removes the key rather than storing a value, so options only
                        // ever holds ticked choices.
                        options[key] = "1"
                    } else {
                        options.remove(key)
                    }
                    updateValidation()
                }
                // Boxes are appended to checkBoxLayout in the order of the answers list.
                findViewById<LinearLayout>(R.id.checkBoxLayout).addView(checkBox)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A disabled question is not validated while it is being bound.
        if (enabled) {
            updateValidation()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Every child of checkBoxLayout follows the enabled state, so read-only questions cannot
        // be toggled.
        for (i in 0 until findViewById<LinearLayout>(R.id.checkBoxLayout).childCount) {
            val view = findViewById<LinearLayout>(R.id.checkBoxLayout).getChildAt(i)
            view.isEnabled = enabled
        }
    }

    override fun getValidationTextView(): TextView = validationTextView

    override fun collectAnswers(answerSink: AnswerSink) {
        answerSink.submit(options)
        updateValidation()
    }
}
