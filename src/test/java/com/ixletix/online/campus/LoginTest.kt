/*
 * Drives the password login screen against the test site. Before each test a school is chosen and
 * LoginActivity is opened. logIn then fills both fields and clicks the button. Results are read
 * from the next started intent, the latest toast, the field errors, the session store and the
 * state the site records.
 */
package com.ixletix.online.campus

import android.view.View
import android.widget.RelativeLayout
import com.getsmarter.onlinecampus.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : CampusTest() {

    private lateinit var activity: LoginActivity

    @Before
    fun openLogin() {
        chooseSchool()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Sets both fields before each click, so one test can submit twice on the same activity with
     * different values.
     */
    private fun logIn(username: String, password: String) {
        activity.findViewById<TextInputEditText>(R.id.login).setText(username)
        activity.findViewById<TextInputEditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.loginButton).performClick()
    }

    @Test
    fun passwordLoginStoresTheSessionAndOpensHome() {
        logIn("student", "student123")
        assertEquals(HomeActivity::class.java.name, nextStarted(activity).component!!.className)
        waitUntil { activity.isFinishing }
        assertEquals(server.state().tokenFor(3), store.getToken())
        assertEquals("student", store.getString("login"))
        assertEquals("Sam Rivera", store.getSiteInfo()!!.fullName)
        // The device token kept locally must equal the first device registered for student on the
        // site, so login also registers the push token.
        assertEquals(store.getString("DEVICE_TOKEN"), server.state().user("student").getAsJsonArray("devices")[0].asJsonObject.get("token").asString)
    }

    @Test
    fun wrongPasswordShowsTheSitesError() {
        logIn("student", "wrong")
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Invalid login, please try again", ShadowToast.getTextOfLatestToast())
        // After a refused login the progress overlay must be hidden again, and no token may be
        // stored.
        assertEquals(View.GONE, activity.findViewById<RelativeLayout>(R.id.progressBar).visibility)
        assertNull(store.getToken())
    }

    @Test
    fun emptyFieldsAreRefusedOnTheirField() {
        // Each error is asserted right after its click with no waiting, so it must be set during
        // the click itself.
        logIn("", "x")
        assertEquals("Empty username!", activity.findViewById<TextInputLayout>(R.id.loginLayout).error)
        logIn("student", "")
        assertEquals("Empty password!", activity.findViewById<TextInputLayout>(R.id.passwordLayout).error)
        assertNull(store.getToken())
    }
}
