/*
 * Implements ProgressCallback by hiding the fragment's progressBar layout, and does nothing when
 * the fragment has no view.
 */
package app.quiz

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.getsmarter.onlinecampus.R

class HideProgressCallback(
    private val fragment: QuizQuestionFragment
) : ProgressCallback {
    override fun hideProgress() {
        fragment
            .view
            ?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
    }
}
