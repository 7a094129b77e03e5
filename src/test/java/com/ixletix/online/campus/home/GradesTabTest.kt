/*
 * Robolectric tests of the grades tab and the two screens it leads to: the course list with each
 * course's grade, a course's categories with percentage totals, and a category's items with
 * percentage and feedback. Each test signs in a fixture user, waits until the RecyclerView holds
 * the expected number of rows, checks row text, then clicks a row and checks the intent the click
 * recorded. Robolectric only records a started intent and does not launch it, so the second test
 * builds each next activity itself from the captured intent.
 */
package com.ixletix.online.campus.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.GradesModulesActivity
import com.ixletix.online.campus.activity.GradesUnitsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GradesTabTest : CampusTest() {

    private fun openGrades(user: String) = openHome(user, R.id.grades)

    @Test
    fun listsTheCoursesWithTheirGradeAndOpensACoursesCategories() {
        val home = openGrades("student")
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // The checks below expect exactly two courses for this user; reading rowText before both
        // rows are bound would fail.
        waitUntil { list.childCount == 2 }
        assertEquals("Business Foundations", list.rowText(0, R.id.nameTextView))
        // Course grades show two decimals and no percent sign, e.g. 72.50.
        assertEquals("72.50", list.rowText(0, R.id.gradeTextView))
        assertEquals("90.00", list.rowText(1, R.id.gradeTextView))
        // The click goes to the second row's itemLayout view, so the intent below must belong to
        // the second course.
        list.getChildAt(1).findViewById<View>(R.id.itemLayout).performClick()
        val intent = nextStarted(home)
        assertEquals(GradesModulesActivity::class.java.name, intent.component!!.className)
        // The -1 default makes a missing extra fail the check instead of passing as some other
        // value.
        assertEquals(3L, intent.getLongExtra("INTENT_COURSE_ID", -1))
        assertEquals("Digital Marketing Essentials", intent.getStringExtra("INTENT_COURSE_TITLE"))
    }

    @Test
    fun aCoursesCategoriesShowTheirTotalsAndItemsOpenTheirUnit() {
        chooseSchool()
        signIn("student")
        // Only a course id is passed, with no title extra, so this screen is reached without going
        // through the course list.
        val intent = android.content.Intent(app, GradesModulesActivity::class.java).putExtra("INTENT_COURSE_ID", 2L)
        val modules = Robolectric.buildActivity(GradesModulesActivity::class.java, intent).setup().get()
        val list = modules.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 2 }
        assertEquals("Unit 1: Getting started", list.rowText(0, R.id.nameTextView))
        // Category totals differ from course grades by the " %" suffix: "80.00 %" here against
        // "72.50" on the course list.
        assertEquals("80.00 %", list.rowText(0, R.id.gradeTextView))
        assertEquals("65.00 %", list.rowText(1, R.id.gradeTextView))
        list.getChildAt(1).findViewById<View>(R.id.itemLayout).performClick()
        val units = Robolectric.buildActivity(GradesUnitsActivity::class.java, nextStarted(modules)).setup().get()
        val items = units.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { items.childCount == 2 }
        assertEquals("Team roles lesson", items.rowText(0, R.id.nameTextView))
        // An item without a grade shows "(-)", a graded one its percentage in brackets, as on the
        // next row.
        assertEquals("(-)", items.rowText(0, R.id.percentageTextView))
        assertEquals("(65.00 %)", items.rowText(1, R.id.percentageTextView))
        // trim() lets whitespace around the rendered feedback text pass the comparison.
        assertEquals("Clear roles; add how the team decides.", items.rowText(1, R.id.feedbackTextView).trim())
        items.getChildAt(1).findViewById<View>(R.id.itemLayout).performClick()
        // Clicking the graded item records an intent whose content id is 223.
        assertEquals(223L, nextStarted(units).getLongExtra("INTENT_CONTENT_ID", -1))
    }

    @Test
    fun aUserWithoutCoursesSeesTheNoGradesState() {
        val home = openGrades("newuser")
        // The empty-state layout is awaited instead of a row count, because a list with zero rows
        // already matches before loading ends.
        waitUntil { home.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals("No grades yet", home.findViewById<TextView>(R.id.emptyStateTitleTextView).text.toString())
    }
}
