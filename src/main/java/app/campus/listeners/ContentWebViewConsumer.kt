/*
 * When the source emits a string, builds a web view from that string, the campus base URL and the
 * HTML given at construction. It attaches a FullscreenChromeClient and adds the view to the web
 * view container. Each emission adds one more web view.
 */
package app.campus.listeners

import io.reactivex.functions.Consumer
import android.widget.FrameLayout
import app.analytics.FullscreenChromeClient
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentAssignActivity
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class ContentWebViewConsumer<T>(private val activity: ContentAssignActivity, private val html: String) : Consumer<String> {
    override fun accept(it: String) {
        val webView = Utils.createWebView(activity, it, CampusContentUtils.getBaseUrl(), html)
        webView.webChromeClient = FullscreenChromeClient(activity)
        activity.findViewById<FrameLayout>(R.id.webViewContainer).addView(webView)
    }
}
