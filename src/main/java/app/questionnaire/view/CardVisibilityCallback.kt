/*
 * Once the page's progress reports completion, shows the owner's content card and hides its
 * progress card and progress bar; any of these views that cannot be found is skipped.
 */
package app.questionnaire.view

import app.analytics.ProgressCallback
import android.view.View
import android.widget.RelativeLayout
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.R

class CardVisibilityCallback(private val owner: HtmlPageView) : ProgressCallback {
    override fun onProgressComplete() {
        owner.getCachedView<MaterialCardView?>(R.id.contentCardView)?.visibility = View.VISIBLE
        owner.getCachedView<MaterialCardView?>(R.id.progressCardView)?.visibility = View.GONE
        owner.getCachedView<RelativeLayout?>(R.id.progressBar)?.visibility = View.GONE
    }
}
