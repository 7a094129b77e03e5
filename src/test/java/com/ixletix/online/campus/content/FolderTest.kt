/*
 * Checks the folder and resource units, each hosted as a fragment with its module loaded through
 * the activity-scoped view model for course 2. Both show their files as rows in a recycler view
 * and their intro in the show-more web view. The folder test also taps a file and follows the
 * DownloadManager request it creates back to the server.
 */
package com.ixletix.online.campus.content

import android.app.DownloadManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.content.FolderContentFragment
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.CampusTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import viewmodel.CourseModuleViewModel

@RunWith(RobolectricTestRunner::class)
class FolderTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun open(contentId: Long): android.app.Activity {
        // The content id chooses the unit: 214 is the folder and 212 the resource.
        val fragment = FolderContentFragment().apply { arguments = Bundle().apply { putLong("ARG_COURSE_ID", 2); putLong("ARG_CONTENT_ID", contentId) } }
        val activity = hostFragment(fragment)
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).loadModule(2, contentId)
        return activity
    }

    private fun intro(activity: android.app.Activity) =
        activity.findViewById<ViewGroup>(R.id.showMoreFragment).webView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

    /**
     * Reads the names of the rows that are currently laid out.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.contentName).text.toString() }

    @Test
    fun folderListsItsFilesByNameWithItsIntroAndATapDownloadsWithTheToken() {
        val activity = open(214)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 3 && activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // The names sort without regard to case; a plain string sort would put "Reading list.txt"
        // first, since 'R' sorts before 'b'.
        assertEquals(listOf("budget-template.xlsx", "Reading list.txt", "swot-template.docx"), names(list))
        waitUntil { intro(activity)?.contains("Templates for the unit activities.") == true }

        // Tapping the second row (Reading list.txt) queues exactly one download.
        list.getChildAt(1).findViewById<View>(R.id.item).performClick()
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        waitUntil { downloads.requestCount == 1 }
        val uri = shadowOf(downloads.getRequest(0)).uri.toString()
        assertTrue(uri, uri.startsWith("http://localhost:8765/webservice/pluginfile.php/") && uri.contains("token=${store.getToken()}"))
        // the name's space is percent-encoded, so the site hands the file over
        assertTrue(uri, uri.contains("/Reading%20list.txt"))
        // Fetching the request's URL returns the file's full content, so the server accepts the
        // tokened, encoded path.
        assertEquals("1. The Lean Startup\n2. Business Model Generation\n", java.net.URL(uri).readText())
    }

    @Test
    fun resourceListsItsFileAndIntro() {
        val activity = open(212)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A resource lists its single file.
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("unit1-slides.pdf"), names(list))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        waitUntil { intro(activity)?.contains("Slides from the Unit 1 webinar.") == true }
    }
}
