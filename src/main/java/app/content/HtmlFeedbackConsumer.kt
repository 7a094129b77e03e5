package app.content

import android.widget.FrameLayout
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.analytics.FullscreenChromeClient

/**
 * Shows html in a WebView inside feedbackCommentsLayout, using the URL it receives.
 */
class HtmlFeedbackConsumer<T>(
    private val fragment: AssignmentDetailFragment,
    private val html: String
) : ia.b_2<String> {
    /**
     * Each call adds another WebView without removing earlier ones. requireView() throws if the
     * fragment has no view.
     */
    override fun a(url: String) {
        val mWebView = Utils.createWebView(
            fragment.safeContext,
            url,
            CampusContentUtils.getBaseUrl(),
            html
        )
        mWebView.webChromeClient = FullscreenChromeClient(fragment.activity)
        // Scroll bars are hidden on both axes.
        mWebView.isVerticalScrollBarEnabled = false
        mWebView.isHorizontalScrollBarEnabled = false
        // Add the webview to the fragment's layout
        fragment.requireView().findViewById<FrameLayout>(R.id.feedbackCommentsLayout).addView(mWebView)
    }
}
