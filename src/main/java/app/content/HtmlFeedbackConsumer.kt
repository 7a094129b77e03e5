/*
 * Shows feedback HTML once a URL arrives. It builds a WebView from that URL, the campus base URL
 * and the stored HTML, gives it a fullscreen chrome client, turns off both scroll bars and appends
 * it to the fragment's feedbackCommentsLayout.
 */
package app.content

import io.reactivex.functions.Consumer
import android.widget.FrameLayout
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.analytics.FullscreenChromeClient

class HtmlFeedbackConsumer<T>(
    private val fragment: AssignmentDetailFragment,
    private val html: String
) : Consumer<String> {
    override fun accept(url: String) {
        val mWebView = Utils.createWebView(
            fragment.safeContext,
            url,
            CampusContentUtils.getBaseUrl(),
            html
        )
        mWebView.webChromeClient = FullscreenChromeClient(fragment.activity)
        mWebView.isVerticalScrollBarEnabled = false
        mWebView.isHorizontalScrollBarEnabled = false
        // Add the webview to the fragment's layout
        fragment.requireView().findViewById<FrameLayout>(R.id.feedbackCommentsLayout).addView(mWebView)
    }
}
