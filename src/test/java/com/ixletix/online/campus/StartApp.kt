/*
 * The run loop takes the intent that each screen starts, builds that activity as visible, lets it
 * settle and records it with show. It then acts on the screen. On the school list it types the
 * school and taps the first row, and on the login screen it fills and submits the form. It stops
 * on any other screen, or when nothing starts within five seconds. shown numbers the records, so
 * the files sort in the order the screens appeared. The native graphics mode lets draw paint real
 * pixels into each bitmap.
 */
package com.ixletix.online.campus

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.textfield.TextInputEditText
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.activity.SelectSchoolActivity
import com.ixletix.online.campus.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the app from its launcher against the stand-in site,
 * follows the screens it opens, prints each screen's texts and saves a PNG of it. With -Dschool it
 * picks that school on the school list; with -Duser and -Dpassword it logs in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : CampusTest() {
    /**
     * Defaults to target/screens and is created up front, so every PNG write has a folder.
     */
    private val screens = File(System.getProperty("screens", "target/screens")).apply { mkdirs() }
    /**
     * Raised before each record, which gives the names 01-, 02- and so on.
     */
    private var shown = 0

    @Test
    fun run() {
        // An unset property comes back empty, and the steps below act only on values that are not
        // empty.
        val school = System.getProperty("school", "")
        val user = System.getProperty("user", "")
        val password = System.getProperty("password", "")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
        show(activity)
        while (true) {
            val intent = startedWithin(activity) ?: break
            // The started component is loaded by name, so any screen the app opens can be built.
            // The cast is unchecked because Class.forName returns an unbounded class.
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().visible().get()
            settle()
            show(activity)
            when {
                activity is SelectSchoolActivity && school.isNotEmpty() -> {
                    activity.findViewById<SearchView>(R.id.search).setQuery(school, false)
                    settle()
                    show(activity)
                    val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
                    // With no match there is no row to tap, so the run ends.
                    if (list.childCount == 0) break
                    list.getChildAt(0).findViewById<View>(R.id.layout).performClick()
                }
                // After the submit, the loop's next pass picks up whatever screen the login
                // starts.
                activity is LoginActivity && user.isNotEmpty() -> {
                    activity.findViewById<TextInputEditText>(R.id.login).setText(user)
                    activity.findViewById<TextInputEditText>(R.id.password).setText(password)
                    activity.findViewById<View>(R.id.loginButton).performClick()
                    settle()
                    show(activity)
                }
                else -> break
            }
        }
    }

    /** The activity that the screen (or the app) starts within a few seconds, if any. */
    private fun startedWithin(activity: Activity): Intent? {
        // Checks starts made by the activity first, then starts made through the application
        // context, and settles 50 ms between checks.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            (shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.let { return it }
            settle(50)
        }
        return null
    }

    /**
     * Unlike waitUntil, this always runs for the full time. It idles the main looper every 10 ms
     * so that delayed posts and background results can land.
     */
    private fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun show(activity: Activity) {
        // For example, the third screen recorded, if it is the login screen, becomes
        // 03-LoginActivity.
        val name = "%02d-%s".format(++shown, activity.javaClass.simpleName)
        println("== $name")
        texts(activity.window.decorView).forEach { println("   $it") }
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so this relies on the visible() calls in
        // run having laid out the decor view.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(screens, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: ${file.path})")
    }

    /**
     * Walks the view tree depth first and skips hidden views with their children. The EditText
     * cases must come before the TextView case, because an EditText is also a TextView.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // A filled password field is masked. An empty one falls through to the next case and shows
        // its hint.
        view is EditText && view.transformationMethod is PasswordTransformationMethod && view.text.isNotEmpty() -> listOf("[••••]")
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        // Blank texts are dropped, so empty labels do not clutter the listing.
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
