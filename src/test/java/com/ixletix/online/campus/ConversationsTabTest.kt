/*
 * Tests the conversations tab of the home screen. Each test reaches it by signing in as the
 * student, building HomeActivity and selecting the conversations item in the bottom navigation.
 * The tab fragment is looked up fresh from the fragment container on every access, and its private
 * chats page is the child fragment tagged f0. The tests tap rows of that page, toggle a favourite
 * and check the server state, and drive the toolbar search and the back handling.
 */
package com.ixletix.online.campus

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ui.campus.ConversationsListFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixletix.online.campus.activity.ConversationMessagesActivity
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.fragment.home.ConversationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ConversationsTabTest : CampusTest() {
    /**
     * Kept as the controller so each test can reach the same HomeActivity after setup.
     */
    private lateinit var home: ActivityController<HomeActivity>

    @Before
    fun openTab() {
        chooseSchool()
        signIn("student")
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Setting selectedItemId runs the navigation's selection handling, which is expected to
        // put the conversations fragment into the container.
        home.get().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.conversations
    }

    /**
     * A getter, so each read finds whatever fragment the container holds at that moment. The cast
     * fails if the container holds anything else.
     */
    private val tab get() = home.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as ConversationsFragment

    /** The private chats page, once it lists something. */
    private fun privateChats(): RecyclerView {
        // Assigned inside the waiting lambda on each try. Because the lambda captures and changes
        // it, Kotlin cannot smart-cast it afterwards, hence the !! below.
        var list: RecyclerView? = null
        waitUntil {
            val page = tab.childFragmentManager.findFragmentByTag("f0") as ConversationsListFragment?
            list = page?.view?.findViewById(R.id.recyclerView)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        // Rows exist only after a layout pass, so the found list is measured and laid out at 1080
        // by 1920 before it is returned.
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list!!.layout(0, 0, 1080, 1920)
        return list!!
    }

    @Test
    fun listsThePrivateChatAndOpensIt() {
        val list = privateChats()
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).findViewById<View>(R.id.itemLayout).performClick()
        val intent = nextStarted(home.get())
        assertEquals(ConversationMessagesActivity::class.java.name, intent.component!!.className)
        assertEquals(1L, intent.getLongExtra("INTENT_CONVERSATION_ID", -1))
        assertEquals(5L, intent.getLongExtra("INTENT_MEMBER_ID", -1))
        assertEquals("Tess Okafor", intent.getStringExtra("INTENT_TITLE"))
    }

    @Test
    fun theStarButtonMakesTheChatAFavourite() {
        val list = privateChats()
        list.getChildAt(0).findViewById<View>(R.id.favoriteLayout).performClick()
        waitUntil {
            // The favourites array may be absent, so the safe call together with the comparison to
            // true treats a missing array as not done yet.
            server.state().root().getAsJsonArray("conversations")[0].asJsonObject.getAsJsonArray("favourites")
                ?.any { it.asLong == 3L } == true
        }
        // the same tab reloads and shows the star
        waitUntil {
            // The list is laid out again on each try, so rows rebound after the reload show the
            // new favourite state.
            list.layout(0, 0, 1080, 1920)
            list.getChildAt(0)?.findViewById<View>(R.id.favoriteImageView)?.visibility == View.VISIBLE
        }
    }

    @Test
    fun aSearchWithNoMatchShowsItsEmptyStateAndThePrivatePageKeepsItsChats() {
        privateChats()
        val search = tab.requireView().findViewById<MaterialToolbar>(R.id.topAppBar).menu.findItem(R.id.search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("no such words", true)
        // Runs the main looper's pending work so that what the submit posted is handled before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle()
        val panel = tab.requireView().findViewById<View>(R.id.searchLayout)
        waitUntil { panel.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        // Once the empty state shows, the loading indicator must be gone as well.
        assertEquals(View.GONE, panel.findViewById<View>(R.id.progressBar).visibility)

        search.collapseActionView()
        // privateChats waits again, so the page is checked only after it lists its chats once the
        // search has closed.
        val list = privateChats()
        assertEquals(View.VISIBLE, list.visibility)
        val page = tab.childFragmentManager.findFragmentByTag("f0")!!.requireView()
        assertTrue(page.findViewById<View>(R.id.emptyStateLayout).visibility != View.VISIBLE)
    }

    @Test
    fun backClosesTheSearchFirst() {
        val toolbar = tab.requireView().findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.topAppBar)
        toolbar.menu.findItem(R.id.search).expandActionView()
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.searchLayout).visibility)
        // The first back press only closes the expanded search; the second one finishes the
        // activity.
        home.get().onBackPressed()
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.searchLayout).visibility)
        assertFalse(home.get().isFinishing)
        home.get().onBackPressed()
        assertTrue(home.get().isFinishing)
    }
}
