/*
 * Shows one row from the item_content_quiz_question layout for each question in a list that may be
 * null.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.ContentBookModel

class QuizQuestionAdapter(private val questions: List<ContentBookModel>?) : RecyclerView.Adapter<QuizQuestionAdapter.QuizQuestionHolder>() {

  override fun getItemCount(): Int {
    // A null list counts as zero rows instead of failing, so null gives 0 and three questions give
    // 3.
    return questions?.size ?: 0
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizQuestionHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_quiz_question, parent, false)
    return QuizQuestionHolder(view)
  }

  override fun onBindViewHolder(holder: QuizQuestionHolder, position: Int) {
  }

  class QuizQuestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
