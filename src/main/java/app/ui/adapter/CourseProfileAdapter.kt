/*
 * Supplies a course-profile variant of the course list in which every row is a
 * CourseProfileViewHolder built from item_course_profile.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.progressindicator.LinearProgressIndicator

/**
 * Reuses CourseListAdapter with the item_course_profile layout; only the course name and card views
 * are looked up.
 */
class CourseProfileAdapter(
    listener: CourseListAdapter.CourseClickListener
) : CourseListAdapter(listener) {
    /**
     * The nullable views use getters that return null on every access. The course name and card
     * are looked up once, when the holder is created, so the layout must contain the courseName
     * and item ids.
     */
    class CourseProfileViewHolder(view: View) : CourseListAdapter.CourseViewHolder(view) {
        override val shortNameView: TextView?
            get() = null
        override val courseNameView: TextView =
            itemView.findViewById(R.id.courseName)
        override val progressText: TextView?
            get() = null
        override val progressIndicator: LinearProgressIndicator?
            get() = null
        override val cardView: CardView =
            itemView.findViewById(R.id.item)
    }

    /**
     * Both creation paths call inflateViewHolder and ignore viewType, so rows come out the same
     * whether RecyclerView or the base adapter creates them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    override fun createCourseViewHolder(parent: ViewGroup, viewType: Int): CourseListAdapter.CourseViewHolder {
        return inflateViewHolder(parent)
    }

    fun inflateViewHolder(parent: ViewGroup): CourseProfileViewHolder {
        return CourseProfileViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_course_profile, parent, false)
        )
    }
}
