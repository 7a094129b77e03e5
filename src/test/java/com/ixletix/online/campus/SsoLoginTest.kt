/*
 * Follows a single sign-on login from the school list to Home. Westbrook Academy is chosen, and
 * its login screen loads the site's launch page in a web view. The test then plays the user's form
 * post itself with HttpURLConnection. The redirect that comes back is handed to the web view
 * client as a request. This must start Home and store the token from the SSO site, and setting up
 * Home then stores the site info.
 */
package com.ixletix.online.campus

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.activity.SelectSchoolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SsoLoginTest : CampusTest() {

    @Test
    fun theSchoolsLaunchPageLoadsAndItsRedirectSignsTheUserIn() {
        val schools = Robolectric.buildActivity(SelectSchoolActivity::class.java).setup().get()
        schools.findViewById<SearchView>(R.id.search).setQuery("Westbrook", false)
        val list = schools.findViewById<RecyclerView>(R.id.recyclerView)
        // Lays the list out inside the poll, because rows exist only after layout and the filter
        // may still be pending.
        waitUntil {
            list.measure(0, 0)
            list.layout(0, 0, 480, 2000)
            list.childCount == 1 && list.getChildAt(0).findViewById<TextView>(R.id.nameTextView).text == "Westbrook Academy"
        }
        list.getChildAt(0).findViewById<View>(R.id.layout).performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStarted(schools)).setup().get()

        // the site's public config names single sign-on: its launch page loads in the web view
        val ssoView = login.findViewById<WebView>(R.id.ssoView)
        waitUntil { shadowOf(ssoView).lastLoadedUrl != null }
        val launch = shadowOf(ssoView).lastLoadedUrl
        // The passport may be any number, including decimals and exponent notation, so the check
        // does not depend on its exact value.
        assertTrue(launch, launch.matches(Regex("http://localhost:8765/sso/admin/tool/mobile/launch\\.php" +
                "\\?service=moodle_mobile_app&passport=[0-9.E-]+&urlscheme=moodlemobile")))
        // The shadow web view does not report page loads itself, so onPageFinished is called by
        // hand. It must reveal the web view and hide the progress bar.
        shadowOf(ssoView).webViewClient.onPageFinished(ssoView, launch)
        assertEquals(View.VISIBLE, ssoView.visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.progressBar).visibility)

        // the user logs in on the page; the site redirects to the app's scheme, which the web view hands to its client
        val form = URL(launch).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header with the redirect URL can be read.
        form.instanceFollowRedirects = false
        form.requestMethod = "POST"
        form.doOutput = true
        form.outputStream.use { it.write("username=student&password=student123".toByteArray()) }
        val redirect = form.getHeaderField("Location")
        // A minimal request describes the redirect as a main-frame GET navigation, in the way the
        // web view would pass it to its client.
        shadowOf(ssoView).webViewClient.shouldInterceptRequest(ssoView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(redirect)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        val home = nextStarted(login)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        waitUntil { login.isFinishing }
        assertEquals(server.sso().state().tokenFor(3), store.getToken())
        // The test waits for site info only after Home is set up, and the site name must be that
        // of the SSO site.
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        waitUntil { store.getSiteInfo() != null }
        assertEquals("Sam Rivera", store.getSiteInfo()!!.fullName)
        assertEquals("Stand-in SSO Campus", store.getSiteInfo()!!.siteName)
    }
}
