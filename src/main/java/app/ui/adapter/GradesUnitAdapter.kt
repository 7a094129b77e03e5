/*
 * Binds grade units into rows of a RecyclerView, each showing a name, a grade, an optional average
 * and optional feedback, with a divider between rows. A letter grade is shown when present.
 * Otherwise the percentage string is shown in parentheses and also cut down to a whole number over
 * 100. Each row's layout gets a GradesUnitClickListener that holds this adapter and the item, so
 * taps reach the listener passed in at construction.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.GradesUnitItem
import com.ixletix.online.campus.utils.Utils

class GradesUnitAdapter(
    val listener: GradesUnitListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Callers fill this list, and both the rows and the last-row divider check depend on its
     * current size.
     */
    var items: MutableList<GradesUnitItem> = mutableListOf()
    
    override fun getItemCount(): Int = items.size
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_grades_unit, parent, false)
        return GradesUnitViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as GradesUnitViewHolder
        val item = items[position]
        
        viewHolder.itemView.findViewById<MaterialTextView>(R.id.nameTextView).text = item.name
        
        // When a letter grade is present, it replaces the percentage and the over-100 line is
        // hidden.
        if (item.letterGrade != null) {
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.percentageTextView).text = item.letterGrade
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.percentageOfTextView).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.percentageTextView).text = "(${item.percentage})"
            
            // Builds the whole-number form. "-" becomes "0"; otherwise the text is cut at the
            // first '.' or '%', so "85.40 %" gives "85" and "72%" gives "72". Text with neither
            // character, such as "90", is kept whole.
            var cleanedPercentage = item.percentage
            if (item.percentage == "-") {
                cleanedPercentage = "0"
            } else {
                val percentageString = item.percentage ?: ""
                for (i in percentageString.indices) {
                    val singleChar = percentageString[i]
                    if (singleChar == '.' || singleChar == '%') {
                        cleanedPercentage = percentageString.substring(0, i)
                        break
                    }
                }
            }
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.percentageOfTextView).text = "$cleanedPercentage/100"
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.percentageOfTextView).visibility = View.VISIBLE
        }
        
        // A null average hides its layout; otherwise the value is formatted into the
        // grades_course_average string.
        if(item.average == null) {
            viewHolder.itemView.findViewById<LinearLayout>(R.id.averageLayout).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.averageTextView).text = viewHolder.itemView.context.getString(R.string.grades_course_average, item.average)
            viewHolder.itemView.findViewById<LinearLayout>(R.id.averageLayout).visibility = View.VISIBLE
        }
        
        // Null or empty feedback hides the view; any other feedback is set as spanned text.
        if(item.feedback.isNullOrEmpty()) {
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.feedbackTextView).visibility = View.GONE
        } else {
            Utils.setSpannedTextToTextView(item.feedback, viewHolder.itemView.findViewById<MaterialTextView>(R.id.feedbackTextView))
            viewHolder.itemView.findViewById<MaterialTextView>(R.id.feedbackTextView).visibility = View.VISIBLE
        }
        
        viewHolder.itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setOnClickListener(
            GradesUnitClickListener(this, item)
        )
        
        // The divider is hidden only on the last row: with 3 items, positions 0 and 1 show it and
        // position 2 does not.
        viewHolder.itemView.findViewById<View>(R.id.dividerView).visibility = if (position != (itemCount -1)) View.VISIBLE else View.GONE
    }
    
    class GradesUnitViewHolder(view: View) : RecyclerView.ViewHolder(view)
    
    interface GradesUnitListener {
        fun onUnitClick(item: GradesUnitItem)
    }
}
