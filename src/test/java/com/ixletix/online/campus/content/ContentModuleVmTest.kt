// Waits for viewmodel.CourseModuleViewModel (courses area): move to src/test/java/com/ixletix/online/campus/content/ when it joins.
package com.ixletix.online.campus.content

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ViewModelActionState
import app.content.ContentFragment
import app.content.ContentGroupSelectFragment
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import viewmodel.CourseModuleViewModel

/** The unit screens that take the module data the unit screen's view model publishes. */
@RunWith(RobolectricTestRunner::class)
class ContentModuleVmTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    @Test
    fun pageShowsItsHtmlWithTheThemeAndTokenedFiles() {
        val activity = hostFragment(ContentFragment())
        val page = "<p>A business <img src=\"http://localhost:8765/pluginfile.php/1211/mod_page/content/1/chart.png\"></p>"
        // The page HTML is published straight to the view model; its image points at a pluginfile
        // URL under the server root.
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).statusLiveData
            .setValue(ViewModelActionState(LoadState.SUCCESS, page, null, CampusContentUtils.ModuleType.PAGE))
        val layout = activity.findViewById<ViewGroup>(R.id.webViewLayout)
        waitUntil { layout.webView() != null }
        val html = layout.webView()!!.loadedHtml
        assertTrue(html, html.contains("<link rel=\"stylesheet\""))
        // The fragment wraps the page with a stylesheet link and rewrites pluginfile links onto
        // the webservice path with the stored token, for example pluginfile.php/1211/... becomes
        // webservice/pluginfile.php/1211/...?token=<token>.
        assertTrue(html, html.contains("http://localhost:8765/webservice/pluginfile.php/1211/mod_page/content/1/chart.png?token=${store.getToken()}"))
    }

    @Test
    fun groupSelectListsTheGroupsWithTheirMembers() {
        val activity = hostFragment(ContentGroupSelectFragment())
        val groups = "[{\"groupname\":\"Team A\",\"groupid\":\"1\",\"usercount\":\"2/5\",\"members\":\"Sam Rivera, Alex Kim\"}," +
            "{\"groupname\":\"Team B\",\"groupid\":\"2\",\"usercount\":null,\"members\":null}]"
        // The groups list travels as a JSON string inside otherdata, so it is encoded twice:
        // Gson().toJson(groups) quotes and escapes the array before it is embedded as the value.
        val data = Gson().fromJson("{\"otherdata\":[{\"name\":\"groups\",\"value\":${Gson().toJson(groups)}}]}", ContentOtherDataResponse::class.java)
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).statusLiveData
            .setValue(ViewModelActionState(LoadState.SUCCESS, data, null, CampusContentUtils.ModuleType.GROUP_SELECT))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 2 }
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals("Team A", row(0, R.id.groupNameTextView))
        assertEquals("Sam Rivera, Alex Kim", row(0, R.id.membersTextView))
        assertEquals("2/5", row(0, R.id.membersCountTextView))
        // Team B has null members and a null count, shown as the no-members text and "0/0".
        assertEquals(activity.getString(R.string.group_no_members), row(1, R.id.membersTextView))
        assertEquals("0/0", row(1, R.id.membersCountTextView))
    }

    /** The unit screen of the course's unit, as its unit list opens it. */
    private fun unitScreen(cmId: Long) =
        Robolectric.buildActivity(ContentActivity::class.java, ContentActivity.createIntent(app, 2L, cmId, "Unit")).setup().get()

    private fun pageOf(cmId: Long): String {
        val activity = unitScreen(cmId)
        // The wait holds until a web view exists in webViewLayout, so a unit that shows no web
        // view fails here.
        waitUntil { activity.findViewById<ViewGroup>(R.id.webViewLayout)?.webView() != null }
        return activity.findViewById<ViewGroup>(R.id.webViewLayout).webView()!!.loadedHtml
    }

    @Test
    fun videoCustomToolAndGroupSelectUnitsShowTheSitesContent() {
        // Cm ids 250, 251 and 252 are a video, a custom tool and a group-select unit in the server
        // state.
        val video = pageOf(250)
        assertTrue(video, video.contains("<video controls src=\"https://video.example.org/team-roles.mp4\">"))
        val tool = pageOf(251)
        assertTrue(tool, tool.contains("<form action=\"https://tools.example.org/team-builder/launch\""))
        // The tool unit's page is a launch form whose fields carry the resource title and course 2
        // as context_id.
        assertTrue(tool, tool.contains("name=\"resource_link_title\" value=\"Team builder\"") && tool.contains("name=\"context_id\" value=\"2\""))

        val groups = unitScreen(252)
        // The group-select unit shows a list instead of a web view, so the wait is on its row
        // count.
        waitUntil { groups.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 2 }
        val list = groups.findViewById<RecyclerView>(R.id.recyclerView)
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Team Alpha", "Sam Rivera, Tess Okafor", "2/4"), listOf(row(0, R.id.groupNameTextView), row(0, R.id.membersTextView), row(0, R.id.membersCountTextView)))
        // Only Team Beta's name and count are checked, not its members.
        assertEquals(listOf("Team Beta", "1/4"), listOf(row(1, R.id.groupNameTextView), row(1, R.id.membersCountTextView)))
    }
}
