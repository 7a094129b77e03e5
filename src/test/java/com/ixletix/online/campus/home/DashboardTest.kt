/*
 * Robolectric tests for the home dashboard. They cover the greeting, the lists of courses,
 * recently accessed items and upcoming events, taps on those rows, the profile round trip, token
 * renewal on refresh and the failure states. Most tests open the home screen with openHome and
 * call awaitLists, which polls until all three lists have laid out at least one row, before
 * reading or clicking rows. Navigation is checked through the intent that was started next rather
 * than by running the target screens. The tests also edit server state directly to revoke tokens
 * or rename the user.
 */
package com.ixletix.online.campus.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.activity.CourseModulesActivity
import com.ixletix.online.campus.activity.CoursesActivity
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTest : CampusTest() {

    private fun HomeActivity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits until the three lists are filled and laid out. */
    private fun HomeActivity.awaitLists() {
        waitUntil {
            listOf(R.id.coursesRecyclerView, R.id.recentlyAccessedRecyclerView, R.id.activityRecyclerView)
                .all { list(it).childCount > 0 }
        }
    }

    @Test
    fun dashboardShowsTheUserAndTheirCoursesRecentItemsAndEvents() {
        val home = openHome("student")
        home.awaitLists()
        assertEquals("Welcome back, Sam Rivera", home.text(R.id.subTitle))
        // the hidden orientation course is left out
        assertEquals(2, home.list(R.id.coursesRecyclerView).adapter!!.itemCount)
        assertEquals("Business Foundations", home.list(R.id.coursesRecyclerView).rowText(0, R.id.courseName))
        assertEquals("What is a business?", home.list(R.id.recentlyAccessedRecyclerView).rowText(0, R.id.mainText))
        assertTrue(home.list(R.id.recentlyAccessedRecyclerView).rowText(0, R.id.lastAccessed).startsWith("2 hours"))
        val events = home.list(R.id.activityRecyclerView)
        assertEquals("Team charter is due", events.rowText(0, R.id.mainText))
        // The seed puts this event two days ahead, so a little under 48 hours remain when the row
        // is drawn, and the label reads 1 day 23 hours.
        assertEquals("due in 1 day 23 hours", events.rowText(0, R.id.timeStart))
        // the avatar was fetched through the web-service file URL with the token
        val avatar = "/webservice/pluginfile.php/25/user/icon/boost/f1?token=" + store.getToken()
        waitUntil { server.requests().contains(avatar) }
    }

    @Test
    fun aPullAfterTheSiteRevokedTheTokenRenewsItAndLoadsTheThreeLists() {
        val home = openHome("student")
        // stored as a login stores them
        store.update("login", "student")
        // With a login and password stored, the refresh can get a fresh token once the old one is
        // revoked.
        store.update("password", "student123")
        home.awaitLists()
        // The old token is kept so the wait below can tell when a new one has been stored.
        val revoked = store.getToken()
        server.state().revokeTokens()
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, which starts the same reload a pull would without a
        // touch gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val progress = listOf(R.id.coursesProgress, R.id.recentlyAccessedProgress, R.id.activitiesProgress)
        // A changed token alone is not enough, so the wait also requires all three spinners to be
        // gone, meaning every list has finished reloading.
        waitUntil { store.getToken() != revoked && progress.all { home.findViewById<View>(it).visibility == View.GONE } }
        // None of the three lists may fall back to its no-data view after the token is renewed.
        for (noData in listOf(R.id.coursesNoData, R.id.recentlyAccessedNoData, R.id.activitiesNoData)) {
            assertEquals(View.GONE, home.findViewById<View>(noData).visibility)
        }
        assertEquals(2, home.list(R.id.coursesRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun aUserWithoutCoursesSeesTheNoDataViews() {
        val home = openHome("newuser")
        waitUntil { home.findViewById<View>(R.id.activitiesNoData).visibility == View.VISIBLE }
        waitUntil { home.findViewById<View>(R.id.coursesNoData).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.recentlyAccessedNoData).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.coursesRecyclerView).visibility)
    }

    @Test
    fun tappingACourseOpensItsSections() {
        val home = openHome("student")
        home.awaitLists()
        home.list(R.id.coursesRecyclerView).getChildAt(0).findViewById<View>(R.id.item).performClick()
        val intent = nextStarted(home)
        assertEquals(CourseModulesActivity::class.java.name, intent.component!!.className)
        assertEquals(2L, intent.getLongExtra("course_id", -1))
    }

    @Test
    fun tappingARecentItemOpensItsContent() {
        val home = openHome("student")
        home.awaitLists()
        home.list(R.id.recentlyAccessedRecyclerView).getChildAt(0).findViewById<View>(R.id.item).performClick()
        val intent = nextStarted(home)
        assertEquals(ContentActivity::class.java.name, intent.component!!.className)
        assertEquals(2L, intent.getLongExtra("INTENT_CONTENT_COURSE_ID", -1))
        assertEquals(211L, intent.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals("What is a business?", intent.getStringExtra("INTENT_TITLE"))
    }

    @Test
    fun tappingAnUpcomingEventOpensItsActivity() {
        val home = openHome("student")
        home.awaitLists()
        // The event row takes the click on its root view, while course and recent rows use their
        // item view.
        home.list(R.id.activityRecyclerView).getChildAt(0).performClick()
        val intent = nextStarted(home)
        assertEquals(ContentActivity::class.java.name, intent.component!!.className)
        assertEquals(2L, intent.getLongExtra("INTENT_CONTENT_COURSE_ID", -1))
        // the event's module instance, as the adapter passes it (the team charter assignment)
        assertEquals(1L, intent.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals("Team charter is due", intent.getStringExtra("INTENT_TITLE"))
    }

    @Test
    fun allCoursesOpensTheCourseList() {
        val home = openHome("student")
        home.findViewById<View>(R.id.allCoursesButton).performClick()
        assertEquals(CoursesActivity::class.java.name, nextStarted(home).component!!.className)
    }

    @Test
    fun theProfileLinkOpensTheOwnProfileAndItsResultReloadsTheUser() {
        val home = openHome("student")
        home.findViewById<View>(R.id.profileLayout).performClick()
        val intent = nextStarted(home)
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        // The user's own profile is requested with id 0.
        assertEquals(0L, intent.getLongExtra(ProfileActivity.EXTRA_PROFILE_ID, -1))
        // Waiting for the first greeting keeps the reload triggered by the result from racing the
        // initial load.
        waitUntil { home.text(R.id.subTitle).isNotEmpty() }
        // The first name is changed on the server before the result arrives, so the new greeting
        // shows that the user was fetched again.
        server.state().user("student").addProperty("firstname", "Samuel")
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, Intent())
        waitUntil { home.text(R.id.subTitle) == "Welcome back, Samuel Rivera" }
    }

    @Test
    fun whenTheSiteFailsEachListShowsItsNoDataView() {
        // Stopping the server before the screen opens makes the list loads and the site info
        // request fail.
        server.stop()
        val home = openHome("student")
        waitUntil {
            listOf(R.id.coursesNoData, R.id.recentlyAccessedNoData, R.id.activitiesNoData)
                .all { home.findViewById<View>(it).visibility == View.VISIBLE }
        }
        // the site info's own failure may arrive after the lists'
        waitUntil { home.findViewById<View>(R.id.progressBar).visibility == View.GONE }
    }
}
