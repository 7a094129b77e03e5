package app.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The choices of a filter dialog (courses, groups); the selected one is shown in bold. */
class FilterAdapter(context: Context, items: Array<out String?>) :
    ArrayAdapter<String?>(context, android.R.layout.simple_list_item_1, items) {

    var selectedIndex = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        (view as TextView).setTypeface(null, if (position == selectedIndex) Typeface.BOLD else Typeface.NORMAL)
        return view
    }
}
