/*
 * Robolectric tests of the notifications tab: the list with unread and read styling and the tab's
 * badge, opening a notification's content, a notification with nothing to open, and the empty
 * state. Opening a notification is checked twice: the intent recorded for ContentActivity, and the
 * fake server's JSON state gaining read = true for that notification, after which the row must
 * switch to its read view.
 */
package com.ixletix.online.campus.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTabTest : CampusTest() {

    private fun openNotifications(user: String) = openHome(user, R.id.notifications)

    @Test
    fun listsTheNotificationsWithTheUnreadCountAndOpensOneMarkingItRead() {
        val home = openNotifications("student")
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // This user has four notifications; the row checks below assume all four are bound.
        waitUntil { list.childCount == 4 }
        // Unread rows show their text in courseSectionNameUnread; the fourth row is the one
        // already read.
        assertEquals("Unit 1 check-in quiz: your attempt was graded", list.rowText(0, R.id.courseSectionNameUnread))
        assertEquals("New post in Unit 2 discussion & replies", list.rowText(2, R.id.courseSectionNameUnread))
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById<View>(R.id.courseSectionNameRead).visibility)
        // The badge of 3 matches the three unread rows of four; !! fails the test if the tab has
        // no badge at all.
        assertEquals(3, home.findViewById<BottomNavigationView>(R.id.bottomNavigation).getBadge(R.id.notifications)!!.number)

        list.getChildAt(0).findViewById<View>(R.id.item).performClick()
        val intent = nextStarted(home)
        assertEquals(ContentActivity::class.java.name, intent.component!!.className)
        // The first notification points at course 2 and content 216, titled after its quiz without
        // the "your attempt was graded" suffix.
        assertEquals(2L, intent.getLongExtra("INTENT_CONTENT_COURSE_ID", -1))
        assertEquals(216L, intent.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals("Unit 1 check-in quiz", intent.getStringExtra("INTENT_TITLE"))
        // A notification without a "read" field gives null here and so counts as unread; only id
        // 501 is expected to flip to true.
        waitUntil { server.state().root().getAsJsonArray("notifications").map { it.asJsonObject }.first { it.get("id").asLong == 501L }.get("read")?.asBoolean == true }
        // After the server records the read, the same first row must show its read view.
        waitUntil { list.getChildAt(0).findViewById<View>(R.id.courseSectionNameRead).visibility == View.VISIBLE }
    }

    @Test
    fun aNotificationAboutNoActivityOpensNothing() {
        val home = openNotifications("student")
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 4 }
        // The fourth notification has no activity to open, so its click must record no intent.
        list.getChildAt(3).findViewById<View>(R.id.item).performClick()
        assertTrue(org.robolectric.Shadows.shadowOf(home).nextStartedActivity == null)
    }

    @Test
    fun aUserWithoutNotificationsSeesTheEmptyState() {
        val home = openNotifications("newuser")
        // The empty-state layout is awaited instead of a row count, because an empty list already
        // has zero rows before loading ends.
        waitUntil { home.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals("No notifications", home.findViewById<TextView>(R.id.emptyStateTitleTextView).text.toString())
    }
}
