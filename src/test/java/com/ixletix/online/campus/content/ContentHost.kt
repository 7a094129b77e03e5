package com.ixletix.online.campus.content

import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.getsmarter.onlinecampus.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** An activity with the fragment in its content view, as the unit screen shows it. */
fun hostFragment(fragment: Fragment): AppCompatActivity {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.setTheme(R.style.AppTheme)
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

/** The first WebView inside the group, or null. */
fun ViewGroup.webView(): WebView? {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is WebView) return child
        if (child is ViewGroup) child.webView()?.let { return it }
    }
    return null
}

/** The HTML a WebView was given. */
val WebView.loadedHtml: String get() = shadowOf(this).lastLoadDataWithBaseURL.data
