/*
 * Feeds data messages to the messaging service and checks the notifications it posts. push builds
 * a RemoteMessage from key pairs and hands it to a freshly set-up service. A message with notifid
 * is looked up on the site to build the title and the tap target. A plain message, an unknown id
 * or a failed lookup shows the pushed text. A tap is played by starting PushNotificationActivity
 * with the saved content intent, which must open the content unit and mark the site notification
 * read.
 */
package com.ixletix.online.campus

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.PushNotificationActivity
import com.ixletix.online.campus.service.CampusOnlineFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest : CampusTest() {
    /**
     * A getter, so each use asks the current application for its notification manager.
     */
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(CampusOnlineFirebaseMessagingService::class.java).deliver(RemoteMessage(mapOf(*data)))

    @Test
    fun aSiteNotificationIsLookedUpShownAndOpensItsUnitMarkedRead() {
        push("notifid" to "1", "message" to "New post")
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        val shown = shadowOf(manager).allNotifications[0]
        // The title comes from the site's record for notification 1, not only from the pushed
        // text.
        assertEquals("New post in Announcements", shadowOf(shown).contentTitle.toString())

        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(PushNotificationActivity::class.java.name, tap.component!!.className)
        assertEquals(1L, tap.getLongExtra("EXTRA_NOTIFICATION_ID", 0))
        val activity = Robolectric.buildActivity(PushNotificationActivity::class.java, tap).setup().get()
        // Read without waiting, so the content screen is started during setup.
        val unit = shadowOf(activity).nextStartedActivity
        assertEquals(ContentActivity::class.java.name, unit.component!!.className)
        // Unit 201 in course 2 is what the site's notification 1 points at.
        assertEquals(201L, unit.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals(2L, unit.getLongExtra("INTENT_CONTENT_COURSE_ID", -1))
        // The read flag is set on the site after the content screen has started, so it is polled.
        waitUntil { server.state().root().getAsJsonArray("notifications")[0].asJsonObject.get("read").asBoolean }
    }

    @Test
    fun aPlainMessageIsShownAsItIs() {
        push("message" to "Campus closed on Monday")
        // Read without waiting, so a plain message is posted during delivery. single() also fails
        // if more than one notification was posted.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Campus closed on Monday", shadowOf(shown).contentText.toString())
        // With no notification id, the tap target carries HomeActivity's component.
        assertEquals(ComponentName(app, HomeActivity::class.java),
            shadowOf(shown.contentIntent).savedIntent.getParcelableExtra("EXTRA_COMPONENT"))
    }

    @Test
    fun anUnknownNotificationFallsBackToThePushedText() {
        // The site knows no notification 42, so the lookup finds nothing and the pushed text is
        // kept.
        push("notifid" to "42", "message" to "Something happened")
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        assertEquals("Something happened", shadowOf(shadowOf(manager).allNotifications[0]).contentText.toString())
    }

    @Test
    fun whenTheSiteFailsTheNotificationFallsBackToThePushedText() {
        // With the site stopped the lookup fails, and a notification must still be posted with the
        // pushed text.
        server.stop()
        push("notifid" to "1", "message" to "New post")
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        assertEquals("New post", shadowOf(shadowOf(manager).allNotifications[0]).contentText.toString())
    }
}
