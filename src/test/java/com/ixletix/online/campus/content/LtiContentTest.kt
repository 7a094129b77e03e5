/*
 * Robolectric tests for the LTI content screen. Each test hosts an LtiContentFragment with fixed
 * course and content arguments and a chosen instance id, then polls until the screen settles.
 * Instance 1 must produce a web view whose loaded HTML is a launch form that posts the role and
 * resource title to the tool and submits itself by script. Instance 99 must leave the no-data view
 * visible with the content error text and the progress bar hidden.
 */
package com.ixletix.online.campus.content

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import app.content.LtiContentFragment
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.CampusTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LtiContentTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /**
     * Course 2 and content 225 stay fixed, so only the instance id separates the success case from
     * the error case.
     */
    private fun open(instanceId: Long) = hostFragment(LtiContentFragment().apply {
        arguments = bundleOf("ARG_COURSE_ID" to 2L, "ARG_CONTENT_ID" to 225L, "ARG_INSTANCE_ID" to instanceId)
    })

    @Test
    fun toolLaunchPostsTheSitesParametersToTheTool() {
        val activity = open(1)
        val layout = activity.findViewById<ViewGroup>(R.id.webViewLayout)
        // The web view is added to the layout asynchronously, so the test polls for it rather than
        // reading it at once.
        waitUntil { layout.webView() != null }
        val html = layout.webView()!!.loadedHtml
        assertTrue(html, html.contains("<form action=\"http://localhost:8765/mod/lti/tool.php\""))
        assertTrue(html, html.contains("name='roles' value='Learner'"))
        assertTrue(html, html.contains("name='resource_link_title' value='Business simulator'"))
        assertTrue(html, html.contains("document.ltiLaunchForm.submit()"))
    }

    @Test
    fun unknownToolShowsTheErrorText() {
        val activity = open(99)
        val noData = activity.findViewById<View>(R.id.noDataView)
        waitUntil { noData.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.content_error), activity.findViewById<TextView>(R.id.noDataViewText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }
}
