/*
 * Robolectric tests of the unread badges on the home screen's bottom navigation, and of the
 * conversations tab being hidden. The first test reads both badges, marks one conversation message
 * read through its messages screen and one notification read by clicking it, waits each time for
 * the fake server's JSON state to record the read, then pauses and resumes home and expects both
 * counts lowered by one. The second test only checks the menu item's visibility for a user with
 * messaging disabled.
 */
package com.ixletix.online.campus.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ConversationMessagesActivity
import com.ixletix.online.campus.activity.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HomeBadgesTest : CampusTest() {

    /**
     * The school is chosen and the user signed in before the activity is built, so HomeActivity is
     * created already signed in; setup() takes it through create, start and resume.
     */
    private fun start(user: String): ActivityController<HomeActivity> {
        chooseSchool()
        signIn(user)
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    private fun ActivityController<HomeActivity>.navigation() = get().findViewById<BottomNavigationView>(R.id.bottomNavigation)

    /**
     * A missing or hidden badge counts as 0, so a tab whose count fell to zero matches 0 whether
     * its badge was removed or only hidden.
     */
    private fun ActivityController<HomeActivity>.badge(tab: Int) = navigation().getBadge(tab)?.takeIf { it.isVisible }?.number ?: 0

    @Test
    fun theTabsShowTheUnreadCountsAndReadingLowersThem() {
        val home = start("student")
        // Both counts are awaited together: 3 unread notifications and 1 unread conversation for
        // this user.
        waitUntil { home.badge(R.id.notifications) == 3 && home.badge(R.id.conversations) == 1 }

        // the group chat's new message is read on its screen, a notification on the notifications tab
        Robolectric.buildActivity(ConversationMessagesActivity::class.java,
            ConversationMessagesActivity.createIntent(app, 2, 4, "BUS101 study group")).setup()
        // Waits until the second conversation's lastread object in the server state has the key
        // "3", so the later badge check does not run before the read is stored.
        waitUntil { server.state().root().getAsJsonArray("conversations")[1].asJsonObject.getAsJsonObject("lastread").has("3") }
        // Setting selectedItemId switches tabs as a tap on the navigation item would.
        home.navigation().selectedItemId = R.id.notifications
        val list = home.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 4 }
        list.getChildAt(0).findViewById<View>(R.id.item).performClick()
        // Four notifications with 3 unread means one was already read; clicking the first one
        // makes 2.
        waitUntil { server.state().root().getAsJsonArray("notifications").count { it.asJsonObject.get("read")?.asBoolean == true } == 2 }

        // Pausing and resuming runs home's resume path again; the expected counts are 3 - 1 = 2
        // and 1 - 1 = 0.
        home.pause().resume()
        waitUntil { home.badge(R.id.notifications) == 2 && home.badge(R.id.conversations) == 0 }
    }

    @Test
    fun withMessagingDisabledTheConversationsTabIsHidden() {
        val home = start("terms")
        // The "terms" user is the one with messaging disabled, and the check waits for the
        // conversations item to become invisible.
        waitUntil { !home.navigation().menu.findItem(R.id.conversations).isVisible }
    }
}
