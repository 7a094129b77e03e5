/*
 * Checks the picture-crop screen from end to end under Robolectric. A 400 by 300 PNG is written to
 * the app's cache and its file URI is passed in the EXTRA_URI extra. The test clicks save, waits
 * for the activity to finish and reads back the result intent. The returned URI must point at
 * temp_image.png in the external cache and decode to a picture that is square to within one pixel.
 */
package com.ixletix.online.campus

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.EditPictureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
/** The crop screen works on a local file only, so no stand-in site is started. */
class EditPictureTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Tests the condition, then drains the main looper so posted callbacks run, then sleeps 10 ms
     * so background work can move on. It fails with "timed out" once ten seconds have passed.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun savingWritesTheCroppedPictureAndReturnsIt() {
        val photo = File(app.cacheDir, "photo.png")
        // The source is 400 by 300 and not square, so the squareness check at the end only passes
        // if the saved picture was cropped.
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(app, EditPictureActivity::class.java).putExtra("EXTRA_URI", Uri.fromFile(photo).toString())
        val activity = Robolectric.buildActivity(EditPictureActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.saveButton).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = File(Uri.parse(shadowOf(activity).resultIntent.getStringExtra("EXTRA_URI")).path!!)
        assertEquals(File(activity.externalCacheDir, "temp_image.png"), saved)
        assertTrue(saved.length() > 0)
        // the crop frame is a square, so the saved picture is one
        val size = BitmapFactory.decodeFile(saved.path)
        // Allows a one-pixel difference, so a 299 by 300 result still passes when the frame is
        // rounded.
        assertTrue(Math.abs(size.width - size.height) <= 1)
    }
}
