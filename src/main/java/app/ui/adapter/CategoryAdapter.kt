/*
 * Shows category names as an indented chain in which each row after the first is shifted right by
 * a fixed step per position and gets a subdirectory arrow instead of a forward arrow. The three
 * pixel sizes are converted from dp once, using the application's display metrics, and then
 * combined in onBindViewHolder. A tap on either the text or the whole row reports the holder's
 * current layout position to the CategorySelectionListener.
 */
package app.ui.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import kotlinx.android.synthetic.main.item_content_forum_category.view.*

class CategoryAdapter(val items: List<String>, val listener: CategorySelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val iconInset = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        8f,
        OnlineCampusApplication.instance.resources.displayMetrics
    ).toInt()

    val textInset = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        40f,
        OnlineCampusApplication.instance.resources.displayMetrics
    ).toInt()

    val indentStep = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        24f,
        OnlineCampusApplication.instance.resources.displayMetrics
    ).toInt()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
        val viewHolder = holder as CategoryViewHolder
        viewHolder.itemView.imageView.setImageResource(if (position == 0) {
            R.drawable.ic_baseline_arrow_forward
        } else {
            R.drawable.ic_baseline_subdirectory_arrow_right
        })
        // Example: at position 3 the offset is 72dp, so the icon gets 80dp of left padding (72 +
        // 8) and the text gets 112dp (72 + 40).
        val offset = if (position == 0) 0 else indentStep * position
        holder.itemView.imageView.setPadding(offset + iconInset, 0, 0, 0)
        holder.itemView.categoryTextView.setPadding(offset + textInset, 0, iconInset, 0)
        holder.itemView.categoryTextView.text = items[position]
        holder.itemView.categoryTextView.setOnClickListener {
            // layoutPosition is read at click time rather than captured at bind time, so the
            // reported index still matches the row if it has moved since binding.
            listener.onCategoryClick(holder.layoutPosition)
        }
        holder.itemView.itemLayout.setOnClickListener {
            listener.onCategoryClick(holder.layoutPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_content_forum_category,
                parent,
                false
            )
        )
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)
    interface CategorySelectionListener {
        fun onCategoryClick(position: Int)
    }
}
