/*
 * Tests the course sections screen and the content screen that chooses how a unit is shown. Each
 * test signs in itself, through sections or content, because two of the tests need the user terms
 * rather than the student. Section tests wait for the adapter to fill, then either read its items
 * directly or lay the list out to click rows and check the started intent. Content tests open
 * ContentActivity for course 2 with a content id. They check which fragment it shows, whether it
 * finishes after starting a view intent, or its empty state.
 */
package com.ixletix.online.campus

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.CourseModuleAdapter
import app.content.FolderContentFragment
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.activity.CourseClassmatesActivity
import com.ixletix.online.campus.activity.CourseModuleUnitsActivity
import com.ixletix.online.campus.activity.CourseModulesActivity
import com.ixletix.online.campus.activity.GradesModulesActivity
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleCaption
import com.ixletix.online.campus.data.model.CourseModuleUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sections screen and the dispatcher (they need other areas' screens to compile). */
@RunWith(RobolectricTestRunner::class)
class CourseScreensTest : CampusTest() {

    /**
     * Chooses the school and signs in as the given user before building the screen, so the user
     * can differ between tests.
     */
    private fun sections(user: String, courseId: Long): CourseModulesActivity {
        chooseSchool()
        signIn(user)
        return Robolectric.buildActivity(CourseModulesActivity::class.java, CourseModulesActivity.createIntent(app, courseId)).setup().get()
    }

    private fun adapterOf(activity: android.app.Activity) =
        activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CourseModuleAdapter

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0, and the 20000 pixel height lets every row be
     * laid out. As a result, findViewHolderForAdapterPosition returns a holder for any position
     * instead of null for rows outside the laid-out area.
     */
    private fun bind(activity: android.app.Activity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return list
    }

    @Test
    fun courseShowsItsSectionsWithProgressHiddenRestrictionAndTypes() {
        val activity = sections("student", 2)
        waitUntil { adapterOf(activity).itemCount > 0 }
        assertEquals("Business Foundations", activity.findViewById<MaterialTextView>(R.id.courseName).text.toString())
        assertEquals("BUS101", activity.supportActionBar!!.title.toString())
        val modules = adapterOf(activity).items.map { it as CourseModule }
        // There are five sections in this order; position 1 is section 21, which the click below
        // opens.
        assertEquals(listOf(20L, 21L, 22L, 23L, 24L), modules.map { it.id })
        val list = bind(activity)
        val unit1 = list.findViewHolderForAdapterPosition(1)!!.itemView
        // 5 of the 7 tracked units of Unit 1 are complete for the seed's student.
        assertEquals("71%", unit1.findViewById<MaterialTextView>(R.id.progressText).text.toString())
        // The types line sums up the unit types in the section, here including a count of text
        // areas.
        assertTrue(unit1.findViewById<MaterialTextView>(R.id.includedUnitTypesTextView).text.contains("2 text areas"))
        val unit3 = list.findViewHolderForAdapterPosition(3)!!.itemView
        // Position 3 is a restricted section, showing its icon and the text of its condition.
        assertEquals(View.VISIBLE, unit3.findViewById<View>(R.id.restrictedModuleIcon).visibility)
        assertTrue(unit3.findViewById<MaterialTextView>(R.id.restrictedModuleText).text.startsWith("Not available unless"))
        // The facilitators' section is hidden from students: listed without units, with the hidden mark.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.hiddenModuleIcon).visibility)
        // Opening a section passes its id, 21, to the units screen.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item).performClick()
        val started = nextStarted(activity)
        assertEquals(CourseModuleUnitsActivity::class.java.name, started.component!!.className)
        assertEquals(21L, started.getLongExtra("INTENT_MODULE_ID", 0))
    }

    @Test
    fun searchListsMatchingUnitsUnderTheirSectionCaption() {
        val activity = sections("student", 2)
        waitUntil { adapterOf(activity).itemCount > 0 }
        // No submit is needed: typing the query switches the list from sections to matching units.
        activity.findViewById<SearchView>(R.id.search).setQuery("quiz", false)
        // Waits for a unit item because the adapter holds sections until the search results
        // arrive.
        waitUntil { adapterOf(activity).items.any { it is CourseModuleUnit } }
        val items = adapterOf(activity).items
        // Results are grouped, with the section's caption placed before its matching units.
        assertEquals("Unit 1: Getting started", (items[0] as CourseModuleCaption).caption)
        assertTrue(items.filterIsInstance<CourseModuleUnit>().all { it.moduleTypeName == "quiz" })
        // A found unit opens its content.
        val list = bind(activity)
        // The first unit comes right after its caption.
        val pos = items.indexOfFirst { it is CourseModuleUnit }
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.item).performClick()
        val started = nextStarted(activity)
        assertEquals(ContentActivity::class.java.name, started.component!!.className)
        // The unit found opens content 216.
        assertEquals(216L, started.getLongExtra("INTENT_CONTENT_ID", 0))
    }

    @Test
    fun gradesAndRosterButtonsOpenTheirScreens() {
        val activity = sections("student", 2)
        // The grades intent carries this title, so the wait makes sure the course has loaded
        // before the buttons are tapped.
        waitUntil { activity.supportActionBar?.title?.toString() == "BUS101" }
        // The openGroups button starts the grades screen with the course id and title.
        activity.findViewById<View>(R.id.openGroups).performClick()
        val grades = nextStarted(activity)
        assertEquals(GradesModulesActivity::class.java.name, grades.component!!.className)
        assertEquals(2L, grades.getLongExtra("INTENT_COURSE_ID", 0))
        assertEquals("BUS101", grades.getStringExtra("INTENT_COURSE_TITLE"))
        activity.findViewById<View>(R.id.openRoster).performClick()
        val roster = nextStarted(activity)
        assertEquals(CourseClassmatesActivity::class.java.name, roster.component!!.className)
        assertEquals(2L, roster.getLongExtra("EXTRA_COURSE_ID", 0))
    }

    @Test
    fun anEmptyCourseAsksForTheCourseTerms() {
        val activity = sections("terms", 6)
        // The button appears once the course has loaded with no sections and a policy to accept.
        waitUntil { activity.findViewById<View>(R.id.emptyStateButton).visibility == View.VISIBLE }
        assertEquals("Course terms", activity.findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).text.toString())
        activity.findViewById<View>(R.id.emptyStateButton).performClick()
        val started = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The button opens the course policy page as a view intent, with the course id and the
        // policy id as query parameters.
        assertEquals("http://localhost:8765/local/exampleorg/course_policy.php?course_id=6&policy_id=1", started.dataString)
    }

    @Test
    fun aPolicySectionAcceptsThroughItsLink() {
        val activity = sections("terms", 5)
        waitUntil { activity.findViewById<View>(R.id.emptyStateButton).visibility == View.VISIBLE }
        assertEquals("Course policy", activity.findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).text.toString())
        activity.findViewById<View>(R.id.emptyStateButton).performClick()
        // Course 5 gets its own policy id in the same URL form.
        assertEquals("http://localhost:8765/local/exampleorg/course_policy.php?course_id=5&policy_id=2", nextStarted(activity).dataString)
    }

    /**
     * Signs in as the student and opens content in course 2 under the given id, with a fixed
     * title.
     */
    private fun content(contentId: Long): ContentActivity {
        chooseSchool()
        signIn("student")
        val intent = ContentActivity.createIntent(app, 2L, contentId, "Title")
        return Robolectric.buildActivity(ContentActivity::class.java, intent).setup().get()
    }

    @Test
    fun contentPicksTheScreenOfTheUnitsType() {
        val activity = content(214)
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.contentLayout) != null }
        // Content 214 is expected to show the folder fragment in the content layout.
        assertEquals(FolderContentFragment::class.java, activity.supportFragmentManager.findFragmentById(R.id.contentLayout)!!.javaClass)
        assertEquals("Templates", activity.findViewById<MaterialTextView>(R.id.subTitle).text.toString())
        // The progress layout is hidden once the fragment shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressContentLayout).visibility)
    }

    @Test
    fun aUrlOpensInACustomTabAndTheScreenCloses() {
        val activity = content(202)
        // The screen finishes itself after handing the URL on, so the wait is on finishing.
        waitUntil { activity.isFinishing }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The session extra marks the view intent as a Custom Tabs intent.
        assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun aLabelAndASiteErrorShowTheEmptyState() {
        val activity = content(200)
        waitUntil { activity.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals("Nothing to show", activity.findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).text.toString())
        // Opens a second screen for an id the site does not have; content calls chooseSchool and
        // signIn again first.
        val missing = content(9999)
        waitUntil { missing.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        // The progress layout is hidden on this error path too.
        assertEquals(View.GONE, missing.findViewById<View>(R.id.progressContentLayout).visibility)
    }
}
