/*
 * Lists schools from SchoolRepository as tappable rows separated by dividers. Each row is wired to
 * a SchoolItemClickListener built from this adapter and that row's school.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SchoolRepository
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.SchoolItem

class SchoolSelectAdapter(val listener: SchoolSelectListener) : RecyclerView.Adapter<SchoolSelectAdapter.SchoolHolder>() {

  /**
   * Loaded once when the adapter is created; replacing the list needs a notify call before the
   * rows change.
   */
  var schools: List<SchoolItem> = SchoolRepository.getSchools()

  override fun getItemCount(): Int {
    return schools.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_school, parent, false)
    return SchoolHolder(view)
  }

  override fun onBindViewHolder(holder: SchoolHolder, position: Int) {

    // position + 1 == itemCount marks the last row (for example position 4 of 5), which drops its
    // divider.
    if (position + 1 == itemCount) holder.itemView.findViewById<View>(id.divider).visibility = View.GONE
    else holder.itemView.findViewById<View>(id.divider).visibility = View.VISIBLE

    val item = schools[position]
    holder.itemView.findViewById<MaterialTextView>(id.nameTextView).text = item.schoolName
    holder.itemView.findViewById<LinearLayout>(id.layout).setOnClickListener(SchoolItemClickListener(this, item))
  }

  class SchoolHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  /**
   * Implemented by whoever is passed as listener, to receive the chosen school.
   */
  interface SchoolSelectListener {
    fun onSchoolSelected(school: SchoolItem)
  }
}
