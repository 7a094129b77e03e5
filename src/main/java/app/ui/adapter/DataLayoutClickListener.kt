/*
 * Re-routes a click to the dataLayout card of the given discussion row by calling its
 * performClick, so that card's listener handles it.
 */
package app.ui.adapter

import android.view.View
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.R

class DataLayoutClickListener(private val holder: DiscussionAdapter2.DiscussionViewHolder)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.itemView.findViewById<MaterialCardView>(R.id.dataLayout).performClick()
    }
}
