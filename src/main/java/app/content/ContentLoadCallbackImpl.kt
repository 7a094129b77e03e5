/*
 * Runs when an LTI page finishes loading. It refreshes the fragment's back, next and share
 * buttons, then hides the progress bar if the fragment still has a view.
 */
package app.content

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.getsmarter.onlinecampus.R

internal class ContentLoadCallbackImpl(private val fragment: LtiContentFragment) :
    ProgressCallback {
    override fun onLoadFinished() {
        // updateNavButtons calls requireView, which throws once the view is gone; catching the
        // exception here lets the progress bar step below still run.
        try {
            LtiContentFragment.updateNavButtons(fragment)
        } catch (ignored: Exception) {
        }
        val progressBar = fragment.view
            ?.findViewById<RelativeLayout>(R.id.progressBar)
        if (progressBar != null) progressBar.visibility = View.GONE
    }
}
