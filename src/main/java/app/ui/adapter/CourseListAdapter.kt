/*
 * Shows courses as cards, drops those flagged hidden, and reports card clicks as course ids
 * through CourseClickListener. Data arrives through submitVisibleCourses, which filters and
 * refreshes the whole list, and onBindViewHolder fills each CourseViewHolder. Subclasses change
 * the row layout by overriding createCourseViewHolder and the holder's open views. brandColor is
 * fixed once in init and tints the progress bars.
 */
package app.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SchoolRepository
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Course
import kotlinx.android.synthetic.main.item_course.view.*
import kotlin.math.roundToInt

open class CourseListAdapter(val clickListener: CourseClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds only the rows being shown; assigning it directly skips the hidden filter and does not
     * notify the RecyclerView.
     */
    var courses: List<Course> = ArrayList()
    /**
     * Stays null when no school is selected or it has no brandColor, and progress bars then keep
     * their default colour; Color.parseColor throws on a string it cannot parse.
     */
    var brandColor: Int? = null

    init {
        // Project type 1 uses the fixed pink colour, others the selected school's brand colour
        brandColor = if (SchoolRepository.getProjectType() == 1) {
            ContextCompat.getColor(OnlineCampusApplication.getInstance(), R.color.gsPink)
        } else {
            SchoolRepository.getSelectedSchool()?.brandColor?.let { Color.parseColor(it) }
        }
    }

    open fun createCourseViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_course, parent, false)
        return CourseViewHolder(view)
    }

    fun submitVisibleCourses(courses: List<Course>) {
        // hidden != true keeps courses whose flag is false or null; only an explicit true removes
        // one.
        this.courses = courses.filter { it.hidden != true }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as CourseViewHolder
        // The header shows only above row 0; the GONE branch matters because holders are recycled.
        if (position == 0) {
            h.headerView?.visibility = View.VISIBLE
        } else {
            h.headerView?.visibility = View.GONE
        }
        val course = courses[position]
        // Progress views are hidden first and shown again only when the course has progress, so a
        // recycled row never keeps another course's value.
        h.progressIndicator?.visibility = View.GONE
        h.progressText?.visibility = View.GONE
        h.courseNameView.text = HtmlUtils.fromHtml(course.fullName)
        h.shortNameView?.text = HtmlUtils.fromHtml(course.shortName)
        course.progress?.apply {

            // For example, progress 67.5 rounds to 68, which is set on the bar and passed to
            // course_progress, with "%" appended to the result.
            val progress = toDouble().roundToInt()
            val progressText = holder.cardView.context.getString(R.string.course_progress, progress)
            val text = "${progressText}%"
            h.progressIndicator?.progress = progress
            h.progressText?.text = text
            brandColor?.let { h.progressIndicator?.setIndicatorColor(it) }
            h.progressIndicator?.visibility = View.VISIBLE
            h.progressText?.visibility = View.VISIBLE
        }
        // divider is a synthetic lookup on itemView; only the last row, at itemCount - 1, hides
        // it.
        h.itemView.divider?.visibility =
                if (position == itemCount - 1) View.GONE else View.VISIBLE
        // A new listener is set on each bind so the click reports the course now in this row.
        h.cardView.setOnClickListener(CourseItemClickListener(this, course))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createCourseViewHolder(parent, viewType)
    }

    interface CourseClickListener {
        fun onCourseClick(id: Long)
    }

    open class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open val cardView: CardView = itemView.findViewById<MaterialCardView>(R.id.item)
        val headerView = itemView.findViewById<View?>(R.id.header)
        open val progressIndicator = itemView.findViewById<LinearProgressIndicator?>(R.id.courseProgress)
        open val progressText = itemView.findViewById<TextView>(R.id.progressText)
        open val courseNameView = itemView.findViewById<TextView>(R.id.courseName)
        open val shortNameView = itemView.findViewById<TextView?>(R.id.courseShortName)
    }
}
