/*
 * Lets the user pick a date in a DatePickerDialog, shows it as month-day-year and reports each
 * pick to an optional listener. One cleared Calendar holds the choice, and hasDate tells no date
 * apart from a real value, so date reads 0 until one is set. Clicks open the dialog only while
 * enabled, because setEnabled adds or removes the click listener.
 */
package com.ixletix.online.campus.view

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.utils.Utils
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.view_select_date.view.*

class SelectDateView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var onDateChangedListener: OnDateChangedListener? = null

    // Cleared at construction, so a picked date has time-of-day fields of zero unless the setter
    // stored a time first.
    private val selectedCalendar: Calendar

    // False until the setter runs or the user picks a date.
    private var hasDate = false

    init {
        inflate(context, R.layout.view_select_date, this)

        selectedCalendar = Calendar.getInstance(Locale.getDefault())
        selectedCalendar.clear()

        // Runs the override once so the click listener and text color match the initial enabled
        // state.
        setEnabled(isEnabled)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun updateDateText() {
        // Two-digit month, then day, then four-digit year, separated by dashes.
        val dateText = Utils.formatTimestampWithPattern(selectedCalendar!!.timeInMillis, "MM-dd-yyyy")
        selectDateTextView.text = dateText
    }

    var date: Long
        get() = if (hasDate) selectedCalendar!!.timeInMillis else 0
        set(date) {
            hasDate = true
            // Setting the date in code does not notify the listener.
            selectedCalendar.timeInMillis = date
            updateDateText()
        }

    override fun onClick(v: View?) {
        // Opens on the chosen date, or today when none is set.
        val calendar = if (hasDate) selectedCalendar else Calendar.getInstance(Locale.getDefault())
        DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            hasDate = true
            // Month is 0-based, as the picker supplies it; hour, minute and second keep their
            // earlier values.
            selectedCalendar.set(year, month, dayOfMonth)
            updateDateText()

            if (onDateChangedListener != null) {
                // The listener receives the new date in epoch milliseconds.
                onDateChangedListener!!.onDateChanged(date)
            }
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Removing the listener while disabled means a tap opens no dialog.
        selectDateTextView.setOnClickListener(if (enabled) this else null)
        selectDateTextView.setTextColor(ContextCompat.getColor(context, if (isEnabled) R.color.titleColor else R.color.dividerColor))
    }

    fun setOnDateChangedListener(l: OnDateChangedListener) {
        onDateChangedListener = l
    }

    fun setTitle(title: String) {
        with(titleTextView) {
            text = title.replace("&nbsp;", " ").replace("&amp;", "&")
        }
    }

    interface OnDateChangedListener {
        fun onDateChanged(date: Long)
    }
}
