/*
 * Reuses CourseListAdapter's filtering and binding but swaps in the dashboard row layout. Both
 * creation paths, the base's createCourseViewHolder hook and onCreateViewHolder, go to
 * createDashboardViewHolder, so every row is item_course_dashboard and the inherited
 * onBindViewHolder fills the holder's overridden views.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator

class CourseDashboardAdapter(clickListener: CourseListAdapter.CourseClickListener)
    : CourseListAdapter(clickListener) {
    override fun createCourseViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        return createDashboardViewHolder(parent)
    }

    fun createDashboardViewHolder(parent: ViewGroup): CourseDashboardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_course_dashboard, parent, false)
        return CourseDashboardViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDashboardViewHolder(parent)
    }

    /**
     * Overrides the base holder's views with lookups in the dashboard layout; the base
     * initializers still run first, so the same ids are looked up twice. headerView is not
     * overridden, so it comes from the base lookup of R.id.header and stays null when that id is
     * absent.
     */
    class CourseDashboardViewHolder(view: View) : CourseViewHolder(view){
        override val cardView = itemView.findViewById<MaterialCardView>(R.id.item)
        override val progressIndicator = itemView.findViewById<LinearProgressIndicator>(R.id.courseProgress)
        override val progressText = itemView.findViewById<TextView>(R.id.progressText)
        override val courseNameView = itemView.findViewById<TextView>(R.id.courseName)
        override val shortNameView = itemView.findViewById<TextView>(R.id.courseShortName)
    }
}
