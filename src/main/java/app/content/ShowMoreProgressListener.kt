/*
 * Hides the show-more progress overlay when called back, and does nothing if the fragment has no
 * view.
 */
package app.content

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.ixletix.online.campus.R.id

class ShowMoreProgressListener(private val callback: ShowMoreFragment) : ProgressCallback {
    override fun hideProgress() {
        callback.view?.findViewById<RelativeLayout>(id.progressShowMoreLayout)?.visibility =
                View.GONE
    }
}
