/*
 * Shows a list of content groups, one row per ContentGroupSelectItem, with its name, members text
 * and user count. The list is given at construction and the adapter only reads it; rows have no
 * click handling.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentGroupSelectItem
import kotlinx.android.synthetic.main.item_content_group_select.view.*

class GroupSelectAdapter(val items: List<ContentGroupSelectItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_group_select, parent, false)
        return GroupSelectViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GroupSelectViewHolder
        val item = items[position]

        holder.itemView.groupNameTextView.text = item.groupName

        // A null or empty members value shows the group_no_members string, read through the
        // application instance rather than the row's context.
        holder.itemView.membersTextView.text = if (item.members.isNullOrEmpty()) {
            OnlineCampusApplication.instance.getString(R.string.group_no_members)
        } else {
            item.members

        }

        // A null or empty userCount falls back to the literal 0/0; otherwise the count string is
        // shown as given.
        holder.itemView.membersCountTextView.text = if (item.userCount.isNullOrEmpty()) {
            "0/0"
        } else {
            item.userCount

        }
    }

    override fun getItemCount() = items.size

    internal class GroupSelectViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
