/*
 * Checks where the splash screen sends the app. With no school chosen it opens the school list,
 * with a school but no session it opens login, and with a session it opens Home. In the signed-in
 * case the push token must already be registered on the site and the site info stored by the time
 * Home is started.
 */
package com.ixletix.online.campus

import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.activity.SelectSchoolActivity
import com.ixletix.online.campus.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartRoutingTest : CampusTest() {

    @Test
    fun withoutSchoolTheSchoolListOpens() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(SelectSchoolActivity::class.java.name, nextStarted(splash).component!!.className)
        waitUntil { splash.isFinishing }
    }

    @Test
    fun withSchoolButNoSessionLoginOpens() {
        chooseSchool()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withSessionHomeOpensAfterThePushTokenIsRegistered() {
        chooseSchool()
        signIn("student")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, nextStarted(splash).component!!.className)
        // Checked right after Home is started, so the token registration and the site-info load
        // must be done before the splash starts it.
        assertEquals(store.getString("DEVICE_TOKEN"), server.state().user("student").getAsJsonArray("devices")[0].asJsonObject.get("token").asString)
        assertEquals("Sam Rivera", store.getSiteInfo()!!.fullName)
    }
}
