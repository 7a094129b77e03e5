package com.ixletix.online.campus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.analytics.SessionStore
import campus.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stand-in learning site on the port the shipped school list names.
 */
abstract class CampusTest {
    lateinit var server: StubServer

    val app: OnlineCampusApplication get() = RuntimeEnvironment.getApplication() as OnlineCampusApplication
    val store: SessionStore get() = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()

    @Before
    fun startServer() {
        // another run on this machine may hold the port for a while
        val end = System.currentTimeMillis() + 120_000
        while (!::server.isInitialized) {
            try {
                server = StubServer.start(StubServer.DEFAULT_PORT)
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(200)
            }
        }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Stores the school the app talks to, as the school list does. */
    fun chooseSchool(id: String = "demo") {
        store.update("school_id", id)
        app.initComponent()
    }

    /** Stores a session token of the user, as a login does. */
    fun signIn(username: String) {
        store.setToken(server.state().tokenFor(server.state().user(username).get("id").asLong))
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next activity started, from the application or from an activity; waits for it. */
    fun nextStarted(from: Activity? = null): Intent {
        var intent: Intent? = null
        waitUntil {
            intent = (if (from != null) shadowOf(from).nextStartedActivity else null) ?: shadowOf(app).nextStartedActivity
            intent != null
        }
        return intent!!
    }
}
