/*
 * Lists a quiz's attempts, one row each, showing the attempt number, state, submission time, mark
 * and grade. Each bind reads the attempt's state. Finished attempts show their finish time, and
 * bits in the quiz's review settings decide whether they become tappable to open a review through
 * FileDownloader and whether mark and grade show. In-progress attempts hide those sections and
 * drop the click handler. Marks and grades use the quiz's decimal precision, and an attempt with
 * no summed grades shows the not-graded text.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.FileDownloader
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.Attempt
import com.ixletix.online.campus.data.model.QuizModel
import com.ixletix.online.campus.utils.AttemptAction
import com.ixletix.online.campus.utils.Utils
import kotlinx.android.synthetic.main.item_quiz_attempt.view.*

class QuizAttemptAdapter(
    private val context: Context,
    private val quizTitle: String?,
    private val quiz: QuizModel?,
    private val attempts: List<Attempt>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attempt = attempts[position]

        when (attempt.state) {

            "finished" -> {
                attempt.timeFinish?.let {
                    // timeFinish is in seconds and converted to milliseconds; calling toLong
                    // before multiplying keeps the product in Long range.
                    val time = Utils.instance.formatDateTime(it.toLong() * 1000)
                    holder.itemView.state.text = context.getString(R.string.quiz_attempt_finished)
                    holder.itemView.submitted.text = context.getString(R.string.quiz_attempt_submitted, time)
                }

                // With no quiz, review is 0, so review stays off; for example, 256 has bit 8 set
                // and enables it, while 255 does not.
                val review = quiz?.reviewAttempt ?: 0

                // Reviewing is possible only when bit 8 of the review options is set
                if ((review shr 8 and 0x01) == 0) {
                    // Clearing the listener matters because recycled rows may still hold a review
                    // listener from an earlier attempt.
                    holder.itemView.item.setOnClickListener(null)
                } else {
                    holder.itemView.state.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))

                    holder.itemView.item.setOnClickListener {
                        // A null attempt id makes the tap do nothing.
                        attempt.id?.toLong()?.let { attemptId ->
                            FileDownloader.openQuizAttempt(
                                context,
                                AttemptAction.REVIEW,
                                quiz,
                                false,
                                null,
                                attemptId,
                                quizTitle
                            )
                        }
                    }
                }

                holder.itemView.submittedContainer.visibility = View.VISIBLE

                // The same bit 8 rule on reviewMarks decides whether both the mark and grade
                // containers show.
                val marks = quiz?.reviewMarks ?: 0

                if ((marks shr 8 and 0x01) == 0) {
                    holder.itemView.markContainer.visibility = View.GONE
                    holder.itemView.gradeContainer.visibility = View.GONE
                } else {
                    holder.itemView.markContainer.visibility = View.VISIBLE
                    holder.itemView.gradeContainer.visibility = View.VISIBLE
                }
            }

            "inprogress" -> {
                holder.itemView.state.text = context.getString(R.string.quiz_attempt_in_progress)
                // Clearing the listener stops a recycled row from opening a review for an
                // in-progress attempt.
                holder.itemView.item.setOnClickListener(null)

                holder.itemView.submittedContainer.visibility = View.GONE
                holder.itemView.markContainer.visibility = View.GONE
                holder.itemView.gradeContainer.visibility = View.GONE
            }
        }

        // Only the last row hides its divider.
        if (position + 1 == itemCount) {
            holder.itemView.divider.visibility = View.GONE
        } else {
            holder.itemView.divider.visibility = View.VISIBLE
        }

        holder.itemView.attempt.text = attempt.attempt.toString()

        val notGraded = context.getString(R.string.quiz_not_graded)

        val sumGrades = attempt.sumGrades

        // A missing quiz or decimalPoints gives 2, so the pattern becomes %.2f; without a locale,
        // String.format uses the device default, so the decimal separator can vary.
        val precision = quiz?.decimalPoints ?: 2

        if (sumGrades == null) {
            holder.itemView.mark.text = notGraded
            holder.itemView.grade.text = notGraded
        } else {
            // Without a quiz, both maxima are 1, so the grade equals the summed marks.
            val maxMarks = quiz?.marks ?: 1f
            val maxGrade = quiz?.grade ?: 1f

            val max = String.format("%.${precision}f", maxMarks)
            val max2 = String.format("%.${precision}f", maxGrade)

            val mark = String.format("%.${precision}f", sumGrades)
            // The grade scales the marks to the quiz's grade range; for example, 7 of 10 marks
            // with a maximum grade of 100 gives 70.00.
            val grade = String.format("%.${precision}f", sumGrades * maxGrade / maxMarks)
            holder.itemView.mark.text = context.getString(R.string.quiz_marks, mark, max)
            holder.itemView.grade.text = context.getString(R.string.quiz_grades, grade, max2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return QuizAttemptViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_quiz_attempt, parent, false))
    }

    override fun getItemCount() = attempts.size

    internal class QuizAttemptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
