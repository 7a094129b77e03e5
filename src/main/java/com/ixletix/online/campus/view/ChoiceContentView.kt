/*
 * Frame layout that inflates a choice area and reports the chosen values. In multiChoice mode it
 * reads the single selected tag from a MultiChoiceView. Otherwise it walks the children of
 * checkBoxLayout as CheckBoxViews and collects the tags of the checked ones, in child order.
 */
package com.ixletix.online.campus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R as CampusR

class ChoiceContentView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    var multiChoice = false

    init {
        View.inflate(context, R.layout.view_choice_content, this)
    }

    fun getValues(): List<String> {
        val values = mutableListOf<String>()

        // Multi mode yields at most one value, and an empty list when nothing is selected.
        if (multiChoice) {
            findViewById<MultiChoiceView>(CampusR.id.multiChoiceView).selectedTag?.let {
                values.add(it)
            }
        } else
            (0 until findViewById<LinearLayout>(CampusR.id.checkBoxLayout).childCount).forEach { index ->
                val view = findViewById<LinearLayout>(CampusR.id.checkBoxLayout).getChildAt(index) as CheckBoxView
                // Each child must be a CheckBoxView with a String tag, or the casts throw.
                if ((view.findCachedViewById(CampusR.id.checkBox) as CheckBox).isChecked)
                    values.add(view.tag as String)
            }

        return values
    }
}
