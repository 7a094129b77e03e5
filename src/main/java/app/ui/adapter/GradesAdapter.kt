/*
 * Lists courses with their grade and an optional progress bar, tinting the progress indicator with
 * a brand color chosen once at construction. courses and gradesMap, keyed by course id, are set
 * from outside; each bind looks up the row's grade and falls back to "0.0". Row taps go to
 * OnCourseClickListener with the course id and full name.
 */
package app.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SchoolRepository
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.GradesItem
import kotlinx.android.synthetic.main.item_grades_course.view.*
import kotlin.math.roundToInt

class GradesAdapter(internal val listener: OnCourseClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed directly by adapter position; both getItemCount and the last-row divider check read
     * its size.
     */
    var courses: List<Course> = mutableListOf()
    /**
     * When this is null or has no entry for a course, that row shows "0.0".
     */
    var gradesMap: Map<Long, GradesItem>? = null
    private var brandColor: Int? = null // Stores the selected brand color

    init {
        // Project type 1 always uses the gsPink color resource; other types use the selected
        // school's color string, and the field stays null when no school or color is set.
        if (SchoolRepository.getProjectType() == 1) {
            brandColor = ContextCompat.getColor(
                OnlineCampusApplication.getInstance(),
                R.color.gsPink
            )
        } else {
            val selectedSchool = SchoolRepository.getSelectedSchool()
            selectedSchool?.brandColor?.let {
                // Color.parseColor accepts strings such as "#RRGGBB" and throws
                // IllegalArgumentException on anything it cannot parse, which would stop the
                // adapter from being constructed.
                brandColor = Color.parseColor(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CourseViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_grades_course,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CourseViewHolder).run {
            val course = courses[position]

            // A null course id is looked up as 0L.
            val item = gradesMap?.get(course.id ?: 0L)
            val grade = item?.grade ?: "0.0"

            holder.itemView.nameTextView.text = HtmlUtils.fromHtml(course.fullName)
            holder.itemView.courseShortNameTextView.text = HtmlUtils.fromHtml(course.shortName)
            holder.itemView.gradeTextView.text = grade

            holder.itemView.itemLayout.setOnClickListener(CourseClickListener(course))

            // Hides the divider on the final row only.
            holder.itemView.dividerView.visibility =
                if (position == itemCount - 1) View.GONE else View.VISIBLE


            // Both progress views are hidden first because holders are recycled; they are shown
            // again only for courses that have a progress value.
            holder.itemView.gradeProgressIndicator.visibility = View.GONE
            holder.itemView.progressTextView.visibility = View.GONE

            val progressValue = course.progress
            if (progressValue != null) {
                // Ensure it's an integer
                val progress = progressValue.toDouble().roundToInt()
                // The percent sign is appended after the formatted resource string, so progress 73
                // gives the resource text for 73 followed by %.
                val progressText = "${holder.itemView.context.getString(R.string.course_progress, progress)}%"

                // Apply the brand color to the progress indicator
                brandColor?.let {
                    holder.itemView.gradeProgressIndicator?.setIndicatorColor(it)
                }

                // Set progress & text
                holder.itemView.gradeProgressIndicator?.progress = progress
                holder.itemView.progressTextView?.text = progressText

                // Make visible
                holder.itemView.gradeProgressIndicator?.visibility = View.VISIBLE
                holder.itemView.progressTextView?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Receives the tapped course's id and full name.
     */
    interface OnCourseClickListener {
        fun onCourseClick(courseId: Long, courseName: String)
    }

    class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class CourseClickListener(private val course: Course) : View.OnClickListener {
        override fun onClick(v: View) {
            // A null id is sent as -1L and a null full name as an empty string.
            listener.onCourseClick(course.id ?: -1L, course.fullName ?: "")
        }
    }

}
