/*
 * Tests the course roster screen, signed in as the student. It covers listing course 2's users
 * with their roles, filtering them with the search box, opening a profile, and the error state for
 * a course the user is not in. Each test opens the screen with the course id extra and waits on
 * the rows or on the empty state.
 */
package com.ixletix.online.campus

import android.content.Intent
import com.ixletix.online.campus.activity.ProfileActivity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.CourseClassmatesActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseClassmatesTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun open(courseId: Long): CourseClassmatesActivity =
        Robolectric.buildActivity(CourseClassmatesActivity::class.java,
            Intent(app, CourseClassmatesActivity::class.java).putExtra("EXTRA_COURSE_ID", courseId)).setup().get()

    private fun rows(activity: CourseClassmatesActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A list that is not visible counts as having no rows, so a search with no match or an
        // error reads as empty even if child views remain.
        return if (list.visibility != View.VISIBLE) emptyList() else (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun rosterListsTheCourseUsersWithTheirRolesAndTheSearchFiltersThem() {
        val activity = open(2)
        waitUntil { rows(activity).size == 2 }
        // Rows come in this order, and the roles below follow the same order.
        assertEquals(listOf("Sam Rivera", "Tess Okafor"), rows(activity).map { text(it, R.id.userNameTextView) })
        assertEquals(listOf("Student", "Teacher"), rows(activity).map { text(it, R.id.role) })

        // Passing false for submit means the filter follows the typed text. Finding Tess Okafor
        // with "okaf" shows the match is on part of the name, regardless of case.
        activity.findViewById<SearchView>(R.id.search).setQuery("okaf", false)
        waitUntil { rows(activity).map { text(it, R.id.userNameTextView) } == listOf("Tess Okafor") }
        activity.findViewById<SearchView>(R.id.search).setQuery("nobody", false)
        waitUntil { activity.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.no_search_results),
            activity.findViewById<TextView>(R.id.emptyStateTitleTextView).text.toString())
    }

    @Test
    fun tappingAUserOpensTheirProfile() {
        val activity = open(2)
        waitUntil { rows(activity).size == 2 }
        // The second row is Tess Okafor, whose profile id is 5.
        rows(activity)[1].findViewById<View>(R.id.itemCardView).performClick()
        val intent = nextStarted(activity)
        // checked by name: the profile screen joins the build with the course screens
        assertEquals(ProfileActivity::class.java.name, intent.component?.className)
        assertEquals(5L, intent.getLongExtra("EXTRA_PROFILE_ID", -1))
    }

    @Test
    fun aCourseTheUserIsNotInShowsTheErrorState() {
        // The student is not in course 5, so loading fails and the error title shows.
        val activity = open(5)
        waitUntil { activity.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.error_title),
            activity.findViewById<TextView>(R.id.emptyStateTitleTextView).text.toString())
    }
}
