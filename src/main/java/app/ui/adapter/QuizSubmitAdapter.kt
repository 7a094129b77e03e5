/*
 * Lists questions, one numbered row each with its status text, with a header above the first row
 * and dividers between rows.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.Question
import kotlinx.android.synthetic.main.item_quiz_submit.view.*

class QuizSubmitAdapter(private val quizzes: List<Question>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return quizzes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows are numbered from 1, so position 0 shows "1"; index also drives the divider check,
        // so the last row, where index equals itemCount, has no divider.
        val index = position + 1
        val indexText = "$index"
        if (index == itemCount) {
            holder.itemView.divider.visibility = View.GONE
        } else {
            holder.itemView.divider.visibility = View.VISIBLE
        }
        val question = quizzes[position]
        // Header visibility is set on every bind so a recycled holder does not keep it.
        holder.itemView.header.visibility = if (position == 0) View.VISIBLE else View.GONE
        holder.itemView.question.text = indexText
        holder.itemView.status.text = question.status
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_quiz_submit, parent, false)
        return QuizSubmitViewHolder(view)
    }

    class QuizSubmitViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
