/*
 * Receives event HTML from an RxJava stream, builds a WebView around it with the campus base URL
 * and the given base URL, and adds it to the activity's webViewContainer.
 */
package app.campus.listeners

import io.reactivex.functions.Consumer
import android.widget.FrameLayout
import app.analytics.FullscreenChromeClient
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.CalendarEventActivity
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class CalendarEventWebViewCallback<T>(
    val activity: CalendarEventActivity,
    val baseUrl: String?,
) : Consumer<T> {

    override fun accept(data: T) {
        // The unchecked cast means the stream must emit a String; any other type throws
        // ClassCastException here.
        val html = data as String
        val webView = Utils.createWebView(
            activity,
            html,
            CampusContentUtils.getBaseUrl(),
            baseUrl,
            null,
            ProgressHideCallback(this)
        )
        // The fullscreen chrome client is set after creation, so it replaces whatever chrome
        // client createWebView may have set.
        webView.webChromeClient = FullscreenChromeClient(activity)

        val container = activity.findViewById<FrameLayout>(R.id.webViewContainer)
        // The container is not cleared first, so each emission stacks another WebView.
        container.addView(webView)
    }
}
