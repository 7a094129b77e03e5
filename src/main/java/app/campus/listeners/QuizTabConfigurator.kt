/*
 * Sets up each quiz question tab as TabLayoutMediator creates tabs, reading the question for that
 * position from the activity's data list. In review mode it inflates a custom tab that shows the
 * question number and a dot coloured by the answer status. In any other mode the activity's
 * setTabText labels the tab.
 */
package app.campus.listeners

import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.activity.ContentQuizAttemptActivity
import com.ixletix.online.campus.utils.AttemptAction

class QuizTabConfigurator(private val activity: ContentQuizAttemptActivity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {

        val mData = activity.mData
        // The position indexes mData directly, so the list needs at least as many entries as there
        // are pages, or this throws.
        val item = mData[position]
        if (ContentQuizAttemptActivity.getAttemptStatus(activity) == AttemptAction.REVIEW) {
            // Tab Setup Review Mode
            val tabSpecial = LayoutInflater.from(activity).inflate(
                R.layout.tab_quiz,
                activity.findViewById<View>(R.id.tabLayout) as TabLayout, false
            )
            val txtTitle = tabSpecial.findViewById<MaterialTextView>(R.id.tabText)
            txtTitle.text = if (item.number == null) "i" else item.number
            // Status is matched against exact, case-sensitive strings. For example, "correct" in
            // lower case matches no branch and falls through to the last one, which hides the dot.
            if (item.status == "Incorrect") {
                (tabSpecial.findViewById<View>(R.id.dotView) as MaterialCardView).setCardBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.incorrectColor
                    )
                )
            } else if (item.status == "Partially correct") {
                (tabSpecial.findViewById<View>(R.id.dotView) as MaterialCardView).setCardBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.partiallyCorrectColor
                    )
                )
            } else if (item.status == "Correct") {
                (tabSpecial.findViewById<View>(R.id.dotView) as MaterialCardView).setCardBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.correctColor
                    )
                )
            } else if (item.status == "Not answered") {
                (tabSpecial.findViewById<View>(R.id.dotView) as MaterialCardView).setCardBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.notAnsweredColor
                    )
                )
            } else {
                tabSpecial.findViewById<View>(R.id.dotView).visibility = View.GONE
            }
            // The view was inflated with the tab layout only as the parent for its layout params
            // and was not attached, so setCustomView is what places it in the tab.
            tab.setCustomView(tabSpecial)
        } else {
            activity.setTabText(item, tab)
        }

    }
}
