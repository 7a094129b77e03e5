/*
 * Shows a titled single-answer question as radio buttons inside radioGroup. Callers add each
 * choice with its own id and tag, then read the answer back through selectedTag, which maps the
 * checked id to that button's tag. setEnabled locks or unlocks every button at once, and the
 * session store supplies the token used to render HTML titles.
 */
package com.ixletix.online.campus.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton

import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.utils.Utils

import di.AppComponent
import app.analytics.SessionStore

import kotlinx.android.synthetic.main.view_multi_choice.view.*

class MultiChoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    lateinit var mDataStorageHelper: SessionStore

    // radioGroup reports -1 when no button is checked.
    private val selectedId: Int
        get() {
            return radioGroup.checkedRadioButtonId
        }

    // Null when nothing is checked or no child matches the checked id; otherwise it is the tag
    // that addChoice stored on that button.
    val selectedTag: String?
        get() {
            val selectedId = selectedId
            if (selectedId == -1) return null

            return radioGroup.findViewById<View>(selectedId)?.tag as String?
        }

    init {
        View.inflate(context, R.layout.view_multi_choice, this)
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().dataStorageHelperProvider.get()
    }

    // The id must be unique within radioGroup, because selectedTag finds the chosen button by id.
    fun addChoice(choice: String, id: Int, tag: String, selected: Boolean, active: Boolean) {
        val radioButton = RadioButton(context)
        radioButton.text = choice
        radioButton.isChecked = selected
        radioButton.isEnabled = active
        radioButton.id = id
        radioButton.tag = tag
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Converts 10dp to pixels for the top and bottom margins; at density 2.0 this gives 20px.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
        params.setMargins(0, margin, 0, margin)

        radioGroup.addView(radioButton, params)
    }

    // Applies to every child, which overrides the per-choice active flag set by addChoice.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        for (i in 0 until radioGroup.childCount) {
            val view = radioGroup.getChildAt(i)
            view.isEnabled = enabled
        }
    }

    fun setTitle(title: String) {
        if (Utils.containsHtmlTags(title)) {
            Utils.setTitleHtml(context, titleTextView, title, mDataStorageHelper.getToken() ?: "")
        } else {
            titleTextView.text = Utils.htmlToSpanned(Utils.unescapeHtml(title))?.trim().toString()
            // Only the plain-text branch makes the title visible here.
            titleTextView.visibility = View.VISIBLE
        }
    }
}
