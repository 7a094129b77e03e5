/*
 * Hides the glossary entry screen's progress layout when the callback fires, and does nothing if
 * that view is not in the layout.
 */
package app.campus.listeners

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentGlossaryEntryActivity

class GlossaryEntryProgressHider(private val activity: ContentGlossaryEntryActivity) : ProgressCallback {
    override fun hideProgress() {
        activity.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
    }
}
