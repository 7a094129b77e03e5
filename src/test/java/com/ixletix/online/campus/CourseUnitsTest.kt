/*
 * Tests the section units screen and the unit details screen for course 2, signed in as the
 * student before each test. For section 21, the units screen lists only the labels 210 and 215
 * until a search replaces them with matching units. The details screen opens for one unit in
 * section 21 and lists the units under it, or shows its restriction. Clicks need a measure and
 * layout pass first. Each started intent carries the course, section and unit ids on to the next
 * screen.
 */
package com.ixletix.online.campus

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.CourseModuleAdapter
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.activity.CourseModuleUnitDetailsActivity
import com.ixletix.online.campus.activity.CourseModuleUnitsActivity
import com.ixletix.online.campus.data.model.CourseModuleUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseUnitsTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun adapterOf(activity: android.app.Activity) =
        activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CourseModuleAdapter

    /**
     * Every item is cast to a unit, so the helper fails if the adapter holds captions or any other
     * type.
     */
    private fun unitIds(activity: android.app.Activity) = adapterOf(activity).items.map { (it as CourseModuleUnit).id }

    /**
     * Opens the units screen for one section of course 2.
     */
    private fun units(moduleId: Long): CourseModuleUnitsActivity {
        val intent = Intent(app, CourseModuleUnitsActivity::class.java)
            .putExtra("INTENT_COURSE_ID", 2L).putExtra("INTENT_MODULE_ID", moduleId)
        return Robolectric.buildActivity(CourseModuleUnitsActivity::class.java, intent).setup().get()
    }

    /**
     * Opens the details for a unit in section 21 of course 2.
     */
    private fun details(unitId: Long): CourseModuleUnitDetailsActivity {
        val intent = Intent(app, CourseModuleUnitDetailsActivity::class.java)
            .putExtra("INTENT_COURSE_ID", 2L).putExtra("INTENT_MODULE_ID", 21L).putExtra("INTENT_UNIT_ID", unitId)
        return Robolectric.buildActivity(CourseModuleUnitDetailsActivity::class.java, intent).setup().get()
    }

    @Test
    fun sectionShowsItsHeaderAndTheLabelsItsUnitsAreGroupedUnder() {
        val activity = units(21)
        // Also waits for the action bar title, which fills separately from the list.
        waitUntil { adapterOf(activity).itemCount > 0 && activity.supportActionBar?.title?.isNotEmpty() == true }
        assertEquals("Unit 1: Getting started", activity.findViewById<MaterialTextView>(R.id.headerName).text.toString())
        assertEquals("What a business is and how it creates value.", activity.findViewById<MaterialTextView>(R.id.headerSubtitle).text.toString())
        assertEquals("BUS101", activity.supportActionBar!!.title.toString())
        // Readings heads page, slides, reader and templates; Activities heads quiz, choice and glossary.
        assertEquals(listOf(210L, 215L), unitIds(activity))
    }

    @Test
    fun aLabelEndingTheSectionIsListedAfterTheUnitsBeforeIt() {
        val activity = units(23)
        waitUntil { adapterOf(activity).itemCount > 0 }
        // Section 23 lists exactly these two ids, in this order.
        assertEquals(listOf(230L, 231L), unitIds(activity))
    }

    @Test
    fun searchFindsUnitsByNameOrType() {
        val activity = units(21)
        waitUntil { adapterOf(activity).itemCount > 0 }
        // Typing "quiz" narrows the list to the single quiz unit, 216, which is not one of the
        // section's listed labels.
        activity.findViewById<SearchView>(R.id.search).setQuery("quiz", false)
        waitUntil { unitIds(activity) == listOf(216L) }
        // The section header hides while search results show.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.header).visibility)
    }

    @Test
    fun tappingALabelOpensItsDetails() {
        val activity = units(21)
        waitUntil { adapterOf(activity).itemCount > 0 }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A measure spec of 0 is UNSPECIFIED, and the layout pass creates the rows so that the
        // holder at position 1 exists.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item).performClick()
        val started = nextStarted(activity)
        assertEquals(CourseModuleUnitDetailsActivity::class.java.name, started.component!!.className)
        // Position 1 is label 215; the section and course ids are passed on from the units
        // screen's own intent.
        assertEquals(215L, started.getLongExtra("INTENT_UNIT_ID", 0))
        assertEquals(21L, started.getLongExtra("INTENT_MODULE_ID", 0))
        assertEquals(2L, started.getLongExtra("INTENT_COURSE_ID", 0))
    }

    @Test
    fun unitDetailsShowTheLabelAndTheUnitsUnderIt() {
        val activity = details(210)
        // The subtitle becomes visible separately from the list, so the wait covers both.
        waitUntil { adapterOf(activity).itemCount > 0 && activity.findViewById<View>(R.id.secondaryText).visibility == View.VISIBLE }
        // Label 210 heads units 211 to 214, in that order.
        assertEquals(listOf(211L, 212L, 213L, 214L), unitIds(activity))
        // A label's text is its subtitle (the school's project type titles it by section).
        assertEquals("Readings", activity.findViewById<MaterialTextView>(R.id.secondaryText).text.toString())
    }

    @Test
    fun tappingAUnitOpensItsContent() {
        val activity = details(210)
        waitUntil { adapterOf(activity).itemCount > 0 }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Position 0 is unit 211, which opens its content with its name as the title.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item).performClick()
        val started = nextStarted(activity)
        assertEquals(ContentActivity::class.java.name, started.component!!.className)
        assertEquals(2L, started.getLongExtra("INTENT_CONTENT_COURSE_ID", -1))
        assertEquals(211L, started.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals("What is a business?", started.getStringExtra("INTENT_TITLE"))
    }

    @Test
    fun aRestrictedUnitShowsItsRestriction() {
        val activity = details(227)
        // Unit 227 is restricted, and its text names the completion condition.
        waitUntil { activity.findViewById<View>(R.id.restrictedText).visibility == View.VISIBLE }
        assertEquals("Not available unless: The activity Team charter is marked complete",
            activity.findViewById<MaterialTextView>(R.id.restrictedText).text.toString())
    }
}
