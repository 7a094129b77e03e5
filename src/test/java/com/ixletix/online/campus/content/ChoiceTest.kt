// Waits for viewmodel.CourseModuleViewModel (courses area): move to src/test/java/com/ixletix/online/campus/content/ when it joins.
package com.ixletix.online.campus.content

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import app.analytics.ViewModelActionState
import app.content.ChoiceFragment
import com.getsmarter.onlinecampus.R
import com.github.mikephil.charting.charts.PieChart
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.data.model.ChoiceData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import viewmodel.CourseModuleViewModel

/**
 * The choice unit's fragment is driven by publishing a ChoiceData straight to the view model's
 * live data as SUCCESS, with no module load from the server.
 */
@RunWith(RobolectricTestRunner::class)
class ChoiceTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    @Test
    fun optionsAndResultsShowAndSavingAChoiceCountsIt() {
        val fragment = ChoiceFragment()
        val activity = hostFragment(fragment)
        // The option names and their counts are not in this object, so the fragment fetches them
        // itself. The expression System.currentTimeMillis() / 1000 + 86400 is one day from now in
        // Unix seconds.
        val choice = ChoiceData(1, 217, "Pick your case study", "<p>Which business?</p>", 3, null, true, 0, false, 0,
            System.currentTimeMillis() / 1000 + 86400, false)
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).statusLiveData
            .setValue(ViewModelActionState(LoadState.SUCCESS, choice, null, CampusContentUtils.ModuleType.CHOICE))
        val radios = activity.findViewById<RadioGroup>(R.id.radioGroup)
        waitUntil { radios.childCount == 3 }
        assertEquals("Local bakery", (radios.getChildAt(0) as RadioButton).text.toString())
        val chart = activity.findViewById<PieChart>(R.id.pieChart)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pieChartCardView).visibility)
        // Each pie label joins the option name and its current count; before the save, one vote is
        // already on the second option.
        assertEquals(listOf("Local bakery: 0", "Tech start-up: 1", "Social enterprise: 0"), chart.data.i[0].entries.map { it.label })

        radios.check(radios.getChildAt(0).id)
        activity.findViewById<View>(R.id.saveButton).performClick()
        // The save has finished when the view model's first result count reaches 1; the remove
        // button then appears for the student's saved answer.
        waitUntil { fragment.choiceViewModel?.choiceResults?.first()?.numberOfUser == 1 }
        waitUntil { activity.findViewById<View>(R.id.removeButton).visibility == View.VISIBLE }
        // Only the chosen option's count went up.
        assertEquals(listOf("Local bakery: 1", "Tech start-up: 1", "Social enterprise: 0"), chart.data.i[0].entries.map { it.label })
    }

    @Test
    fun savingWithoutAnOptionAsksForOne() {
        val fragment = ChoiceFragment()
        val activity = hostFragment(fragment)
        val choice = ChoiceData(1, 217, "Pick your case study", "", 3, null, true, 0, false, 0, 0, false)
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).statusLiveData
            .setValue(ViewModelActionState(LoadState.SUCCESS, choice, null, CampusContentUtils.ModuleType.CHOICE))
        waitUntil { activity.findViewById<RadioGroup>(R.id.radioGroup).childCount == 3 }
        // With no option checked, Save shows a toast asking for one, and the progress bar stays
        // hidden.
        activity.findViewById<View>(R.id.saveButton).performClick()
        assertEquals(activity.getString(R.string.choice_required), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }
}
