/*
 * Forwards a click on a module row's view to that row's card with id item, reusing the card's own
 * click handling.
 */
package app.ui.adapter

import android.view.View
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.R

class ForumCardClickListener(
    val holder: CourseModuleAdapter.ModuleViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.itemView.findViewById<MaterialCardView>(R.id.item).performClick()
    }
}
