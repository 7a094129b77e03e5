/*
 * Robolectric tests for the course list screen. Each test picks a school, signs in as a given seed
 * user and starts CoursesActivity, then waits on the list or the empty-state layout because
 * loading is asynchronous. names() reads the course name of each row that is laid out, so lists
 * are compared in display order. The tests cover the default list, a search that narrows it, the
 * no-results and no-courses states, opening a course and a stopped server.
 */
package com.ixletix.online.campus.home

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.CourseModulesActivity
import com.ixletix.online.campus.activity.CoursesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoursesTest : CampusTest() {

    private fun openCourses(user: String = "student"): CoursesActivity {
        chooseSchool()
        signIn(user)
        return Robolectric.buildActivity(CoursesActivity::class.java).setup().get()
    }

    private fun CoursesActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun CoursesActivity.names(): List<String> {
        val list = list()
        // Only attached rows are read, which covers the short seed lists these tests use.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.courseName).text.toString() }
    }

    @Test
    fun listsTheVisibleCoursesAndSearchesByName() {
        val courses = openCourses()
        waitUntil { courses.list().childCount > 0 }
        assertEquals(listOf("Business Foundations", "Digital Marketing Essentials"), courses.names())
        // Passing true submits the query, and lowercase "market" still matches the capitalised
        // course name.
        courses.findViewById<SearchView>(R.id.search).setQuery("market", true)
        waitUntil { courses.names() == listOf("Digital Marketing Essentials") }
    }

    @Test
    fun aSearchWithoutMatchShowsTheEmptyState() {
        val courses = openCourses()
        waitUntil { courses.list().childCount > 0 }
        courses.findViewById<SearchView>(R.id.search).setQuery("chemistry", true)
        waitUntil { courses.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals("No results", courses.findViewById<TextView>(R.id.emptyStateTitleTextView).text.toString())
        assertEquals(View.GONE, courses.list().visibility)
    }

    @Test
    fun aUserWithoutCoursesSeesTheNoCoursesState() {
        val courses = openCourses("newuser")
        waitUntil { courses.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals("No courses yet", courses.findViewById<TextView>(R.id.emptyStateTitleTextView).text.toString())
    }

    @Test
    fun tappingACourseOpensItsSections() {
        val courses = openCourses()
        waitUntil { courses.list().childCount > 1 }
        // In the seed data, row index 1 maps to course id 3.
        courses.list().getChildAt(1).findViewById<View>(R.id.item).performClick()
        val intent = nextStarted(courses)
        assertEquals(CourseModulesActivity::class.java.name, intent.component!!.className)
        assertEquals(3L, intent.getLongExtra("course_id", -1))
    }

    @Test
    fun whenTheSiteFailsTheErrorStateShows() {
        // Stopping the server before the activity starts makes the course load fail.
        server.stop()
        val courses = openCourses()
        waitUntil { courses.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        // On failure the search box and the spinner are hidden while the empty state shows.
        assertEquals(View.GONE, courses.findViewById<View>(R.id.searchWrapper).visibility)
        assertEquals(View.GONE, courses.findViewById<View>(R.id.progressBar).visibility)
    }
}
