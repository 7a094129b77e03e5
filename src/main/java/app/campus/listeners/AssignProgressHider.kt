/*
 * Hides the assignment editor's progress bar when the callback fires, and does nothing if that
 * view is not found.
 */
package app.campus.listeners

import android.view.View
import android.widget.ProgressBar
import app.analytics.EmptyCallbackStub
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentAssignActivity

class AssignProgressHider(private val activity: ContentAssignActivity) : EmptyCallbackStub() {
    override fun hideProgress() {
        activity.findViewById<ProgressBar>(R.id.editorProgressBar)?.visibility = View.GONE
    }
}
