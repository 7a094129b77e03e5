/*
 * Shows a free-text question whose edit field feeds the inherited options map: each text change
 * stores the trimmed input under fieldKey, and collectAnswers submits that map to an AnswerSink.
 * bind sets the title, restores any saved answer from savedChoices and attaches the text watcher.
 * setInputType and setLengthLimit adjust the edit field directly.
 */
package app.questionnaire.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.questionnaire.AnswerSink
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.view.BaseQuestionnaireView
import com.ixletix.online.campus.view.ResponseTextView

class ResponseTextQuestionnaireView(context: Context) : BaseQuestionnaireView(context) {

    private var viewCache: HashMap<Int, View?>? = null

    init {
        inflate(context, com.getsmarter.onlinecampus.R.layout.view_questionnaire_response_text, this)
    }

    /**
     * Resolved through the cache on every access rather than stored in a field.
     */
    private val responseTextView: ResponseTextView
        get() = findCachedView(R.id.responseTextView) as ResponseTextView

    override fun bind(
        info: QuestionnaireInfo,
        choices: List<QuestionnaireChoices>?,
        enabled: Boolean,
        savedChoices: Map<String, String>?
    ) {
        super.bind(info, choices, enabled, savedChoices)

        (findCachedView(R.id.requiredTextView) as AppCompatTextView).visibility = if (info.isRequired) View.VISIBLE else View.GONE

        responseTextView.isEnabled = enabled
        val choice: String?
        if (savedChoices != null) {
            // A missing map or a missing key both start the field empty.
            choice = savedChoices[fieldKey] ?: ""
        } else {
            choice = ""
        }

        responseTextView.setTitleAndText(info.content, choice)

        responseTextView.getEditText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only input counts as empty. In that case the whole options map is
                // cleared rather than just this key, so no answer entry remains.
                val string = responseTextView.text.trim()
                if (string.isEmpty()) {
                    options.clear()
                } else {
                    options[fieldKey] = string
                }
                updateValidation()
            }

        })

        if (enabled) {
            updateValidation()
        }
    }

    override fun collectAnswers(answersReceiver: AnswerSink) {
        answersReceiver.submit(options)
        updateValidation()
    }

    override fun getValidationTextView(): TextView {
        return findCachedView(R.id.validationTextView) as AppCompatTextView
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        responseTextView.isEnabled = enabled
    }

    fun setInputType(inputType: Int) {
        responseTextView.getEditText().inputType = inputType
    }

    /**
     * A limit of zero or less leaves the filters untouched. Otherwise the filter array is replaced
     * by a single length filter, dropping any filters set earlier; for example,
     * setLengthLimit(200) caps input at 200 characters.
     */
    fun setLengthLimit(limit: Int) {
        if (limit > 0) {
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(limit)
            responseTextView.getEditText().filters = filterArray
        }
    }

    // Looks a view up by id once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is cached yet treated as a miss, so a later call repeats the lookup.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

}
