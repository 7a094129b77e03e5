/*
 * Checks that the support screen shows the phone and email that the chosen school gets from remote
 * config, and the app's version label. The phone text is polled until it is not empty, because the
 * values arrive after setup. Only then are all three texts compared.
 */
package com.ixletix.online.campus

import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.activity.SchoolSupportActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SchoolSupportTest : CampusTest() {

    @Test
    fun showsTheSchoolsSupportContactsFromRemoteConfig() {
        chooseSchool()
        val activity = Robolectric.buildActivity(SchoolSupportActivity::class.java).setup().get()
        waitUntil { activity.findViewById<MaterialTextView>(R.id.supportPhone).text.isNotEmpty() }
        assertEquals("+1 555 0100", activity.findViewById<MaterialTextView>(R.id.supportPhone).text.toString())
        assertEquals("support@campus.example", activity.findViewById<MaterialTextView>(R.id.supportEmail).text.toString())
        assertEquals("Version 1.7", activity.findViewById<MaterialTextView>(R.id.appVersion).text.toString())
    }
}
