/*
 * Lists one row per question by inflating item_content_quiz_question for each, but binding sets no
 * data from the Question, so rows show only the layout's static content.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.Question

class ContentQuizQuestionAdapter(private val questions: List<Question>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return questions.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only checks the holder type; nothing is bound yet
        holder as QuizQuestionViewHolder
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself, and viewType is ignored
     * since there is a single row type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_quiz_question, parent, false)
        return QuizQuestionViewHolder(view)
    }

    class QuizQuestionViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
