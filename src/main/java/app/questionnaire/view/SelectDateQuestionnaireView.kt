/*
 * Shows a date question: bind restores a saved yyyy-MM-dd answer into the SelectDateView and
 * listens for changes. Each picked date is written back to the inherited options map under
 * fieldKey in the same pattern, and collectAnswers submits that map to an AnswerSink. The saved
 * string is parsed in the device's default time zone.
 */
package app.questionnaire.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.questionnaire.AnswerSink
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.view.BaseQuestionnaireView
import com.ixletix.online.campus.view.SelectDateView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class SelectDateQuestionnaireView(context: Context) : BaseQuestionnaireView(context) {

    private var viewCache: HashMap<Int, View?>? = null

    init {
        inflate(context, com.getsmarter.onlinecampus.R.layout.view_questionnaire_select_date, this)
    }

    /**
     * Looked up through the cache on each access.
     */
    private val selectDateView: SelectDateView
        get() = findCachedView(R.id.selectDateView) as SelectDateView

    override fun bind(
        info: QuestionnaireInfo,
        choices: List<QuestionnaireChoices>?,
        enabled: Boolean,
        savedChoices: Map<String, String>?
    ) {
        super.bind(info, choices, enabled, savedChoices)

        (findCachedView(R.id.requiredTextView) as AppCompatTextView).visibility = if (info.isRequired) View.VISIBLE else View.GONE

        // Goes through the overridden setEnabled, which also enables or disables the date view.
        isEnabled = enabled

        val dateStr = savedChoices?.get(fieldKey)
        if (dateStr != null) {
            // Stays 0 when parsing fails or yields null. Only a positive timestamp is applied, so
            // an unreadable saved value leaves the view's own date in place.
            var dateTimestamp: Long = 0

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = TimeZone.getDefault()
            try {
                val date = sdf.parse(dateStr)
                dateTimestamp = date?.time ?: 0
            } catch (e: ParseException) {
                dateTimestamp = 0
            }

            if (dateTimestamp > 0) {
                selectDateView.date = dateTimestamp
            }
        }

        selectDateView.setTitle(info.contentStripped.trim())

        selectDateView.setOnDateChangedListener(object : SelectDateView.OnDateChangedListener {
            override fun onDateChanged(time: Long) {
                // Clearing first keeps the map to this one entry. A time of zero or less is stored
                // as an empty string, so the key is present with no date.
                options.clear()
                val dateValue = if (time > 0)
                    Utils.formatTimestampWithPattern(
                        time,
                        "yyyy-MM-dd"
                    )
                else
                    ""

                options[fieldKey] = dateValue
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
        selectDateView.isEnabled = enabled
    }

    // Looks a view up by id once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null lookup is stored but still treated as a miss, so the next call searches again.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

}
