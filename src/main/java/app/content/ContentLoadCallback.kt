/*
 * Receives the processed HTML on the main thread and installs it in the owning ContentFragment. It
 * builds a web view from the HTML, the base URL and the token passed in as contentHtml, gives it a
 * FullscreenChromeClient, and adds it to the fragment's web view container.
 */
package app.content

import android.widget.FrameLayout
import app.analytics.FullscreenChromeClient
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import io.reactivex.functions.Consumer

internal class ContentLoadCallback(val owner: ContentFragment,
                                   private val contentHtml: String?) : Consumer<Any> {
    @Suppress("DEPRECATION")
    override fun accept(s: Any) {
        owner.let {
            // ProgressHidingCallback is given this callback so it can reach the fragment and hide
            // its progress bar.
            it.webView = Utils.createWebView(it.mContext, s as String, CampusContentUtils.getBaseUrl(), contentHtml,
                    progressCallback = ProgressHidingCallback(this))
            it.webView?.webChromeClient = FullscreenChromeClient(it.activity)
            it.requireView().findViewById<FrameLayout>(id.webViewLayout).addView(it.webView)
        }
    }
}
