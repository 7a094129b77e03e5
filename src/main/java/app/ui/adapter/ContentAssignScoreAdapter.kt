/*
 * Renders a mixed list of score entries. Each ContentAssignScoreItem becomes a definition row with
 * its title and score, and any other ContentAssignScoreBaseItem becomes a heading with its name.
 * Every row inflates the same layout, which holds both a title section and a definition section,
 * and binding picks one by toggling their visibility. Checked score rows use the active color and
 * show the grade marker, while unchecked rows use the inactive color.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.ContentAssignScoreBaseItem
import com.ixletix.online.campus.data.model.ContentAssignScoreItem

class ContentAssignScoreAdapter(context: Context) : RecyclerView.Adapter<ContentAssignScoreAdapter.AssignScoreHolder>() {

  /**
   * Assigning a new list does not refresh the view by itself; RecyclerView redraws rows only after
   * a notify call.
   */
  var items: List<ContentAssignScoreBaseItem> = mutableListOf()
  val pointsLabel = context.getString(R.string.assign_pts)
  /**
   * Both colors are resolved once from the constructor's context, and below they are applied as
   * text colors rather than backgrounds.
   */
  val activeBackgroundColor = ContextCompat.getColor(context, R.color.titleColor)
  val inactiveBackgroundColor = ContextCompat.getColor(context, R.color.subtitleColor)

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignScoreHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_assign_score, parent, false)
    return AssignScoreHolder(view)
  }

  override fun onBindViewHolder(holder: AssignScoreHolder, position: Int) {

    val item = items[position]
    if (item is ContentAssignScoreItem) {

      holder.itemView.findViewById<MaterialTextView>(id.definitionTextView).text = item.title
      // With a score of 5 this reads "5 " followed by the points label.
      holder.itemView.findViewById<MaterialTextView>(id.scoreTextView).text = "${item.score} ${pointsLabel}"

      // Both branches set the colors and the grade visibility because a recycled holder keeps
      // whatever the previous row set.
      if (item.isChecked) {
        holder.itemView.findViewById<MaterialTextView>(id.definitionTextView).setTextColor(activeBackgroundColor)
        holder.itemView.findViewById<MaterialTextView>(id.scoreTextView).setTextColor(activeBackgroundColor)
        holder.itemView.findViewById<MaterialTextView>(id.yourGradeTextView).visibility = View.VISIBLE
      } else {
        holder.itemView.findViewById<MaterialTextView>(id.definitionTextView).setTextColor(inactiveBackgroundColor)
        holder.itemView.findViewById<MaterialTextView>(id.scoreTextView).setTextColor(inactiveBackgroundColor)
        holder.itemView.findViewById<MaterialTextView>(id.yourGradeTextView).visibility = View.GONE

      }

      // Only the final row hides its separator, so with 3 items position 2 gets none.
      if (position == itemCount - 1) {
        holder.itemView.findViewById<View>(id.bottomLineView).visibility = View.GONE
      } else {
        holder.itemView.findViewById<View>(id.bottomLineView).visibility = View.VISIBLE
      }

      holder.itemView.findViewById<LinearLayout>(id.titleLayout).visibility = View.GONE
      holder.itemView.findViewById<LinearLayout>(id.definitionLayout).visibility = View.VISIBLE

    } else {

      holder.itemView.findViewById<AppCompatTextView>(id.titleTextView).text = item.name

      holder.itemView.findViewById<LinearLayout>(id.titleLayout).visibility = View.VISIBLE
      holder.itemView.findViewById<LinearLayout>(id.definitionLayout).visibility = View.GONE
    }
  }

  class AssignScoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
