/*
 * Shows label/value pairs as rows, the first element as title and the second as status with its
 * first letter uppercased by capitalize(Locale.ROOT); a null second gives an empty status text.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import kotlinx.android.synthetic.main.item_quiz_attempt_summary.view.*
import java.util.Locale

class QuizAttemptSummaryAdapter(private val items: List<Pair<String, String?>>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Hides the divider on the last row only: with 3 items, position 2 gives 2 + 1 == 3. Both
        // branches are needed because holders are recycled.
        if (position + 1 == itemCount) {
            holder.itemView.divider.visibility = View.GONE
        } else {
            holder.itemView.divider.visibility = View.VISIBLE
        }
        val (first, second) = items[position]
        holder.itemView.title.text = first
        holder.itemView.status.text = second?.capitalize(Locale.ROOT)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_quiz_attempt_summary, parent, false)
        return QuizAttemptSummaryViewHolder(view)
    }

    class QuizAttemptSummaryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
