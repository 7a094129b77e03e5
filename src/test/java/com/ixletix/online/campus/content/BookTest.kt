/*
 * Checks the book unit, content 213 of course 2, hosted as a fragment with its module loaded
 * through the activity-scoped view model. Its four chapters appear as tabs numbered from "1", and
 * the current chapter's HTML is shown in the web view inside webViewLayout. The test moves by the
 * Next button and by tab selection, and checks that Prev is hidden on the first chapter and Next
 * on the last.
 */
package com.ixletix.online.campus.content

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.content.ContentBookFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.tabs.TabLayout
import com.ixletix.online.campus.CampusTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.CourseModuleViewModel

@RunWith(RobolectricTestRunner::class)
class BookTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /**
     * The safe calls keep the wait going while the layout or its web view is not there yet,
     * instead of throwing.
     */
    private fun chapterShows(activity: android.app.Activity, text: String) = waitUntil {
        activity.findViewById<ViewGroup>(R.id.webViewLayout)?.webView()?.loadedHtml?.contains(text) == true
    }

    @Test
    fun chaptersPageInTableOfContentsOrderWithTheButtons() {
        val fragment = ContentBookFragment().apply { arguments = Bundle().apply { putLong("ARG_COURSE_ID", 2); putLong("ARG_CONTENT_ID", 213) } }
        val activity = hostFragment(fragment)
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).loadModule(2, 213)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // The tabs are built asynchronously after the load, so the count is awaited before reading
        // any tab.
        waitUntil { tabs.tabCount == 4 }
        assertEquals("1", tabs.getTabAt(0)!!.text)
        chapterShows(activity, "Why businesses exist and whom they serve.")
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.prevButton).visibility)

        // Next moves one chapter forward and also selects the matching tab.
        activity.findViewById<View>(R.id.nextButton).performClick()
        chapterShows(activity, "How a business makes, delivers and captures value.")
        assertEquals(1, tabs.selectedTabPosition)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.prevButton).visibility)

        // Selecting the last tab jumps straight to it; there Next is hidden, and the empty state
        // stays hidden because a chapter loaded.
        tabs.getTabAt(3)!!.select()
        chapterShows(activity, "Customers, value and money")
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.nextButton).visibility)
        assertTrue(activity.findViewById<View>(R.id.emptyStateLayout).visibility != View.VISIBLE)
    }
}
