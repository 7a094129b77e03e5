/*
 * Binds recently accessed units into cards that show the unit, its course, an icon for its module
 * type and how long ago it was opened. Only the first row reveals the section header, and URL
 * units get an extra external-link icon. Tapping a card hands the item to a
 * RecentItemClickListener, which reports back through the adapter's navigator.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.campus.ConversationSelectListener
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.RecentlyAccessedItemResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class RecentlyAccessedAdapter(val navigator: ConversationSelectListener) : RecyclerView.Adapter<RecentlyAccessedAdapter.RecentlyAccessedHolder>() {

  var items: List<RecentlyAccessedItemResponse> = mutableListOf()

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentlyAccessedHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recently_accessed, parent, false)
    return RecentlyAccessedHolder(view)
  }

  override fun onBindViewHolder(holder: RecentlyAccessedHolder, position: Int) {

    // Only position 0 carries the header; the else branch resets a recycled holder that last
    // showed it.
    if (position == 0) holder.itemView.findViewById<View>(id.header).visibility = View.VISIBLE
    else holder.itemView.findViewById<View>(id.header).visibility = View.GONE

    val item = items[position]
    // The same module type picks both the extra icon above and the picture set below.
    val moduleType = CampusContentUtils.moduleTypeOf(item.unitType)
    if (moduleType == CampusContentUtils.ModuleType.URL) {
      holder.itemView.findViewById<AppCompatImageView>(id.additionalIcon).setImageResource(R.drawable.ic_external)
      holder.itemView.findViewById<AppCompatImageView>(id.additionalIcon).visibility = View.VISIBLE
    } else {
      holder.itemView.findViewById<AppCompatImageView>(id.additionalIcon).visibility = View.GONE
    }
    holder.itemView.findViewById<MaterialTextView>(id.mainText).text = HtmlUtils.toSpanned(item.unitName)
    holder.itemView.findViewById<MaterialTextView>(id.courseName).text = HtmlUtils.toSpanned(item.courseName)
    // timeAccess is in seconds; a time in the future shows as empty text
    holder.itemView.findViewById<MaterialTextView>(id.lastAccessed).text = item.timeAccess?.toLong()?.let {
      val elapsedMillis = System.currentTimeMillis() - it * 1000
      // For example, a timeAccess of 1000 with the clock at 1,060,000 ms gives 60,000 ms, so 60
      // seconds go to formatDuration. A null timeAccess leaves the text null.
      if (elapsedMillis <= 0L) "" else Utils.formatDuration(holder.itemView.context, elapsedMillis.div(1000))
    }
    holder.itemView.findViewById<AppCompatImageView>(id.picture).setImageResource(moduleType.iconRes)
    // A new listener replaces the old one on each bind, so a recycled card opens the item it
    // currently shows.
    holder.itemView.findViewById<MaterialCardView>(id.item).setOnClickListener(RecentItemClickListener(this, item))
  }

  class RecentlyAccessedHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
