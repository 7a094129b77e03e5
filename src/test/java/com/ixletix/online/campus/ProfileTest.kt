/*
 * Covers the profile screen for a signed-in student. Before each test a school is chosen and the
 * student signs in, and open builds ProfileActivity from its createIntent for a profile id. The
 * about, course and accept sections appear only after loading, so the tests wait on their
 * visibility before comparing texts and list sizes. They also check the site's state after a
 * logout and after a contact request is accepted.
 */
package com.ixletix.online.campus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /**
     * Id 0 gives the student's own profile, where logout and support show and messaging is hidden.
     * Other ids open other users.
     */
    private fun open(profileId: Long): ProfileActivity =
        Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.createIntent(app, profileId)).setup().get()

    /**
     * Reads a MaterialTextView's text as a plain String, so assertEquals can compare it with a
     * literal.
     */
    private fun ProfileActivity.text(id: Int) = findViewById<MaterialTextView>(id).text.toString()

    @Test
    fun ownProfileShowsTheUserTheirFieldsAndCourses() {
        val activity = open(0)
        waitUntil { activity.findViewById<View>(R.id.aboutContainer).visibility == View.VISIBLE }
        assertEquals("Sam Rivera", activity.text(R.id.profileUsername))
        assertEquals("Cape Town, South Africa", activity.text(R.id.profileLocation))
        val fields = activity.findViewById<RecyclerView>(R.id.customFields)
        // email, the programme (the date field is never listed), then the description
        assertEquals(3, fields.adapter!!.itemCount)
        waitUntil { activity.findViewById<View>(R.id.coursesContainer).visibility == View.VISIBLE }
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.coursesList).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logoutButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.supportButton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.messageButton).visibility)
    }

    @Test
    fun logoutUnregistersTheDeviceAndARelaunchOpensTheLogin() {
        // stored as a login stores them
        store.update("login", "student")
        store.update("password", "student123")
        // Launching the splash with these credentials must reach Home and register exactly one
        // device for student on the site. The logout below has to remove that device.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, nextStarted(splash).component!!.className)
        // The wait below polls this same array object, so it relies on the site changing it in
        // place.
        val devices = server.state().user("student").getAsJsonArray("devices")
        assertEquals(1, devices.size())

        val activity = open(0)
        waitUntil { activity.findViewById<View>(R.id.logoutButton).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.logoutButton).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        // Login is already started before the site has dropped the device, so the removal is
        // polled.
        waitUntil { devices.size() == 0 }
        val relaunch = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A fresh splash launch must route to Login, which shows that the stored session was
        // cleared.
        assertEquals(LoginActivity::class.java.name, nextStarted(relaunch).component!!.className)
        assertNull(store.getToken())
    }

    @Test
    fun acceptingAContactRequestMakesBothContacts() {
        // Profile 4 shows the accept row. Accepting must add 4 to the student's contacts and leave
        // the site's contactrequests array empty.
        val activity = open(4)
        waitUntil { activity.findViewById<View>(R.id.acceptLayout).visibility == View.VISIBLE }
        assertEquals("Nina Newman", activity.text(R.id.profileUsername))
        activity.findViewById<View>(R.id.acceptRequestButton).performClick()
        waitUntil { activity.findViewById<View>(R.id.acceptLayout).visibility == View.GONE }
        assertTrue(server.state().user("student").getAsJsonArray("contacts").any { it.asLong == 4L })
        assertEquals(0, server.state().root().getAsJsonArray("contactrequests").size())
    }
}
