package com.ixletix.online.campus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SessionStore
import campus.stub.server.StubServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixletix.online.campus.activity.HomeActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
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

    /** The home screen as the user opens it after signing in, on the given tab (the dashboard unless said). */
    fun openHome(user: String, tab: Int? = null): HomeActivity {
        chooseSchool()
        signIn(user)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        if (tab != null) home.findViewById<BottomNavigationView>(com.getsmarter.onlinecampus.R.id.bottomNavigation).selectedItemId = tab
        return home
    }

    /** The text of a view in a list's row. */
    fun RecyclerView.rowText(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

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
