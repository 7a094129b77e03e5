/*
 * Checks the intro card that ShowMoreFragment shows and the full-text WebViewActivity that its
 * "more" link opens. Both render the intro HTML with its pluginfile.php file link rewritten to the
 * webservice path plus the session token. The more tap must pass the original, unrewritten HTML
 * along with the title, content id and component.
 */
package com.ixletix.online.campus.content

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.content.ShowMoreFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntroViewTest : CampusTest() {

    /**
     * Base URL of the test server; the intro's link points at a file under it.
     */
    private val site = "http://localhost:8765/"
    private val intro = "<p>Read <a href=\"${site}pluginfile.php/1211/mod_page/content/1/notes.pdf\">the notes</a>.</p>"

    /**
     * Picks the school and signs in as the student before each test.
     */
    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    @Test
    fun introShowsInACardAndMoreOpensTheFullText() {
        // Content id 211 and component "mod_page" go in here and must come back as extras of the
        // full-text intent.
        val activity = hostFragment(ShowMoreFragment.newInstance(intro, "Unit intro", 211L, "mod_page"))
        val card = activity.findViewById<View>(R.id.descriptionCardView)
        // The card turns visible once the intro has been rendered into its WebView.
        waitUntil { card.visibility == View.VISIBLE }
        val html = activity.findViewById<ViewGroup>(R.id.descriptionLayout).webView()!!.loadedHtml
        assertTrue(html, html.contains("${site}webservice/pluginfile.php/1211/mod_page/content/1/notes.pdf?token=${store.getToken()}"))

        activity.findViewById<AppCompatTextView>(R.id.moreTextView).performClick()
        val next = nextStarted(activity)
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        // The extra is the original HTML, not the token-rewritten page.
        assertEquals(intro, next.getStringExtra("INTENT_CONTENT"))
        assertEquals("Unit intro", next.getStringExtra("INTENT_TITLE"))
        assertEquals(211L, next.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals("mod_page", next.getStringExtra("INTENT_COMPONENT"))
    }

    @Test
    fun fullTextScreenShowsTheTitleAndThePageWithTheThemeAndToken() {
        // Only content and title are set here; content id and component are left out.
        val intent = android.content.Intent(app, WebViewActivity::class.java)
            .putExtra("INTENT_CONTENT", intro).putExtra("INTENT_TITLE", "Unit intro")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("Unit intro", activity.findViewById<MaterialToolbar>(R.id.topAppBar).title)
        val container = activity.findViewById<ViewGroup>(R.id.webViewContainer)
        // webView() (from CampusTest) returns the WebView inside a container, or null; the view is
        // added after setup, hence the wait.
        waitUntil { container.webView() != null }
        val html = container.webView()!!.loadedHtml
        // The page is wrapped with a stylesheet link for the app's theme.
        assertTrue(html, html.contains("<link rel=\"stylesheet\""))
        assertTrue(html, html.contains("webservice/pluginfile.php/1211/mod_page/content/1/notes.pdf?token=${store.getToken()}"))
    }
}
