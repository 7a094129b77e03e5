/*
 * Redirects any click to a performClick on the holder's dataLayout card, so the card's own
 * listener handles both.
 */
package app.ui.adapter

import android.view.View
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.R

class CardClickForwarder(
    val holder: DiscussionAdapter.DiscussionViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.itemView.findViewById<MaterialCardView>(R.id.dataLayout).performClick()
    }
}
