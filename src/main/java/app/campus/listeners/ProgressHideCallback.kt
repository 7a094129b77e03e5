/*
 * Progress callback that, once the work completes, hides the RelativeLayout with id progressBar in
 * the host CalendarEventWebViewCallback's activity.
 */
package app.campus.listeners

import android.view.View
import android.widget.RelativeLayout
import app.analytics.ProgressCallback
import com.ixletix.online.campus.R

/**
 * Callback يخفي مؤشر التحميل عند استدعائه.
 */
class ProgressHideCallback(val host: CalendarEventWebViewCallback<*>) : ProgressCallback {
    override fun onComplete() {
        val progressBar = host.activity.findViewById<RelativeLayout>(R.id.progressBar)
        progressBar.visibility = View.GONE
    }
}
