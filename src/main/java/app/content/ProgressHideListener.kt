/*
 * Progress callback that hides the progress bar in the view of owner.outer. If that fragment has
 * no view, or the bar is not found, the nullable calls make it do nothing.
 */
package app.content

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.ixletix.online.campus.R.id.progressBar

class ProgressHideListener(
    val owner: ContentQuizQuestionFragment.LoadingHandler) : ProgressCallback {

    override fun hideProgress() {
        val layout =
            owner.outer.view?.findViewById<RelativeLayout>(progressBar)
        layout?.visibility = View.GONE
    }
}
