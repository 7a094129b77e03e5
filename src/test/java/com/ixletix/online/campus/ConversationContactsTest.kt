/*
 * Drives the three people screens under Robolectric against the test server, signed in as the
 * student before each test. Each test builds its activity with setup() and waits for the list that
 * loads afterwards to reach an expected row count. It then either taps a row and checks the result
 * or the started intent, or checks the empty state. Rows can only be reached after the list
 * extension forces a measure and layout pass, so every tap goes through it. The expected ids and
 * names come from the server's seed data.
 */
package com.ixletix.online.campus

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.ConversationContactsActivity
import com.ixletix.online.campus.activity.ConversationGroupContactsActivity
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.activity.UserListActivity
import com.ixletix.online.campus.utils.LoadState
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The people pickers and lists: new chat contacts, group members, users who liked a post. */
@RunWith(RobolectricTestRunner::class)
class ConversationContactsTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /**
     * A RecyclerView creates its row views only during layout, so the list is measured and laid
     * out at exactly 1080 by 1920 before any getChildAt call. Without this, getChildAt would
     * return null instead of a row. The extension runs again on each call, so rows from a later
     * load also get laid out.
     */
    private fun Activity.list(): RecyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun aSearchedUserIsPickedForANewChat() {
        val activity = Robolectric.buildActivity(ConversationContactsActivity::class.java).setup().get()
        // the user types once the contacts have shown
        waitUntil { activity.getViewModel().membersState.value?.status == LoadState.SUCCESS }
        activity.findViewById<SearchView>(R.id.searchView).setQuery("Tess", true)
        // The submitted query must narrow the contacts to exactly one row. Waiting on the count,
        // rather than asserting it, allows for a filter that applies after setQuery returns.
        waitUntil { activity.list().adapter!!.itemCount == 1 }
        activity.list().getChildAt(0).findViewById<View>(R.id.itemCardView).performClick()
        // Picking a contact sets a result on the picker instead of starting a screen, so the
        // shadow's result code and result intent are read.
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(5L, result.resultIntent.getLongExtra("EXTRA_MEMBER_ID", -1))
        assertEquals("Tess Okafor", result.resultIntent.getStringExtra("EXTRA_MEMBER_NAME"))
        // no conversation yet with the teacher: the chat starts as a new one
        assertFalse(result.resultIntent.hasExtra("EXTRA_CONVERSATION_ID"))
    }

    @Test
    fun groupMembersAreListedAndOpenTheirProfile() {
        val intent = Intent(app, ConversationGroupContactsActivity::class.java)
            .putExtra("EXTRA_CONVERSATION_ID", 2L).putExtra("EXTRA_TITLE", "BUS101 study group")
        val activity = Robolectric.buildActivity(ConversationGroupContactsActivity::class.java, intent).setup().get()
        // Conversation 2 has three members, and the third row is the one expected to open profile
        // 5.
        waitUntil { activity.list().adapter!!.itemCount == 3 }
        activity.list().getChildAt(2).findViewById<View>(R.id.itemCardView).performClick()
        val started = nextStarted(activity)
        assertEquals(ProfileActivity::class.java.name, started.component!!.className)
        assertEquals(5L, started.getLongExtra("EXTRA_PROFILE_ID", -1))
    }

    @Test
    fun usersByIdAreListed() {
        val intent = Intent(app, UserListActivity::class.java)
            .putStringArrayListExtra(UserListActivity.EXTRA_USER_IDS, arrayListOf("4", "5"))
            .putExtra(UserListActivity.EXTRA_TITLE, "Likes").putExtra(UserListActivity.EXTRA_TYPE, 0)
        // The two string ids must become two rows; the test passes once the wait succeeds.
        val activity = Robolectric.buildActivity(UserListActivity::class.java, intent).setup().get()
        waitUntil { activity.list().adapter!!.itemCount == 2 }
    }

    @Test
    fun noLikesShowTheLikesEmptyState() {
        val intent = Intent(app, UserListActivity::class.java)
            .putStringArrayListExtra(UserListActivity.EXTRA_USER_IDS, arrayListOf())
            .putExtra(UserListActivity.EXTRA_TYPE, 0)
        val activity = Robolectric.buildActivity(UserListActivity::class.java, intent).setup().get()
        // This is checked straight after setup with no wait, so an empty id list must show the
        // empty state without any load in between.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyStateLayout).visibility)
        assertEquals(app.getString(R.string.forum_likes_empty_state_title),
            activity.findViewById<android.widget.TextView>(R.id.emptyStateTitleTextView).text.toString())
    }
}
