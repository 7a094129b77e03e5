/*
 * Lists glossary entries in a RecyclerView, grouped under letter headers taken from each concept's
 * first character. Each bind compares the entry's uppercased initial with those of its neighbours
 * to decide whether the header and divider show. A tap on the row reports the glossary and entry
 * ids to the GlossaryEntryListener given at construction. Grouping only joins neighbouring rows,
 * so entries with the same initial form one group only when they are adjacent.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.GlossaryEntryData
import kotlinx.android.synthetic.main.item_glossary_entry.view.*

class GlossaryAdapter(val listener: GlossaryEntryListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Receives the ids of a tapped entry; either id may be null.
    interface GlossaryEntryListener {
        fun onEntryClicked(glossaryId: Long?, entryId: Long?)
    }

    // Rows are read from this list on every bind, so a new list shows only once the adapter is
    // told its data changed.
    var entries: List<GlossaryEntryData> = arrayListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GlossaryViewHolder
        val entry = entries[position]
        // elementAtOrNull gives null before the first row and after the last, so neither end is
        // read out of range.
        val before = entries.elementAtOrNull(position - 1)
        val after = entries.elementAtOrNull(position + 1)

        // A null concept yields the text NULL, so a null neighbour also gives NULL; the before !=
        // null check stops a first entry with a null concept from losing its header. For example,
        // apple followed by avocado gives A and A, so the second row hides its header and the
        // first row shows its divider.
        val day = entry.concept?.first().toString().uppercase()
        val beforeDay = before?.concept?.first().toString().uppercase()
        val afterDay = after?.concept?.first().toString().uppercase()

        // The letter header is shown only on the first entry of each initial
        if (before != null && day == beforeDay) {
            holder.itemView.header.visibility = View.GONE
        } else {
            holder.itemView.header.text = day
            holder.itemView.header.visibility = View.VISIBLE
        }

        holder.itemView.name.text = entry.concept
        holder.itemView.item.setOnClickListener {
            listener.onEntryClicked(entry.glossaryId, entry.id)
        }

        // The divider separates only entries that share the same initial
        if (position != itemCount - 1 && day == afterDay) holder.itemView.divider.visibility = View.VISIBLE else holder.itemView.divider.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_glossary_entry, parent, false)
        return GlossaryViewHolder(view)
    }

    override fun getItemCount() = entries.size


    internal class GlossaryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
