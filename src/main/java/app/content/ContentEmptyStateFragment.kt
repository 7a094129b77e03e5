/*
 * Puts the hosting content activity into its empty state: a fixed title, the load error as the
 * description, the empty-state layout shown, and the content and progress layouts hidden.
 */
package app.content

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.activity.ContentActivity

abstract class ContentEmptyStateFragment : EmptyStateFragment() {
    protected fun showEmptyState(loadError: String) {
        // Does nothing when the fragment is detached; the cast assumes the host is a
        // ContentActivity and throws ClassCastException otherwise.
        activity?.let {
            val contentActivity = it as ContentActivity
            contentActivity.findViewById<MaterialTextView>(R.id.emptyStateTitleTextView)
                .setText(R.string.content_empty_state)
            contentActivity.findViewById<TextView>(R.id.emptyStateDescriptionTextView)
                .text = loadError
            // Views are looked up in the activity rather than this fragment's view; the nullable
            // lookups skip layouts the activity lacks, while the title and description lookups are
            // not null-checked.
            contentActivity.findViewById<ConstraintLayout?>(R.id.emptyStateLayout)?.visibility =
                View.VISIBLE
            contentActivity.findViewById<FrameLayout?>(R.id.contentLayout)?.visibility = View.GONE
            contentActivity.findViewById<RelativeLayout?>(R.id.progressContentLayout)?.visibility =
                View.GONE
        }
    }
}
