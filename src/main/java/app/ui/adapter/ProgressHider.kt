/*
 * Hides a module row's progress bar when the callback fires. If the row has no view with that id,
 * nothing happens.
 */
package app.ui.adapter

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.ixletix.online.campus.R

class ProgressHider(val holder: CourseModuleAdapter.ModuleViewHolder) : ProgressCallback {
    override fun hideProgress() {
        holder.itemView.findViewById<RelativeLayout?>(R.id.progressBar)?.visibility = View.GONE
    }
}
