package app.ui.adapter

import android.view.View
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.R

/**
 * Forwards a click on any view to the card with id item inside the given module row, so that
 * card's own click handler runs.
 */
class ModuleCardClickListener(private val holder: CourseModuleAdapter.ModuleViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.itemView.findViewById<MaterialCardView>(R.id.item).performClick()
    }
}
