/*
 * Styles quiz tabs as the selection moves: the selected tab's label turns bold, and the tab left
 * behind turns normal. In review mode, the tab left behind also gets the tab text colour and shows
 * its dot only for a numbered question whose status is not "Requires grading". Outside review
 * mode, each selection logs an analytics event.
 */
package app.campus.listeners

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentQuizAttemptActivity
import com.ixletix.online.campus.utils.AttemptAction
import app.analytics.AnalyticsTracker

class QuizTabListener(private val activity: ContentQuizAttemptActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val tabView = tab?.customView
        if (ContentQuizAttemptActivity.getAttemptStatus(activity) == AttemptAction.REVIEW) {
            // A null tab maps to -1, and getOrNull turns that into a null question, so the dot is
            // hidden.
            val question = activity.mData.getOrNull(tab?.position ?: -1)
            if (question?.number != null && question.status != "Requires grading") {
                tabView?.findViewById<MaterialCardView>(R.id.dotView)?.visibility = View.VISIBLE
            } else {
                tabView?.findViewById<MaterialCardView>(R.id.dotView)?.visibility = View.GONE
            }
            tabView?.findViewById<TextView>(R.id.tabText)?.setTextColor(ContextCompat.getColor(activity, com.getsmarter.onlinecampus.R.color.tabTextColor))
        }
        // Normal weight is restored in every mode, undoing the bold set in onTabSelected.
        tabView?.findViewById<TextView>(R.id.tabText)?.setTypeface(null, android.graphics.Typeface.NORMAL)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (ContentQuizAttemptActivity.getAttemptStatus(activity) != AttemptAction.REVIEW) {
            AnalyticsTracker.firebaseAnalytics.logEvent("quiz_attempt_view_page_changed", AnalyticsTracker.createItemBundle())
        }
        tab?.customView?.findViewById<TextView>(R.id.tabText)?.setTypeface(null, android.graphics.Typeface.BOLD)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
