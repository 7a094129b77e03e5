/*
 * Hides the content fragment's progress bar when hideProgress is called, and does nothing once the
 * fragment has no view.
 */
package app.content

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.ixletix.online.campus.R.id

internal class ProgressHidingCallback(private val owner: ContentLoadCallback) : ProgressCallback {
    override fun hideProgress() {
        owner.owner
            .view
            ?.findViewById<RelativeLayout?>(id.progressBar)
            ?.visibility = View.GONE
    }
}
