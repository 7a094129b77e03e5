package app.ui.adapter

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.ixletix.online.campus.R

/**
 * Implements ProgressCallback.hide by hiding the progressBar layout in the given module row; if
 * the row has no such view, nothing happens.
 */
class ProgressBarHider(private val holder: CourseModuleAdapter.ModuleViewHolder) : ProgressCallback {
    override fun hide() {
        holder.itemView.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
    }
}
