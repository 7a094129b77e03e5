/*
 * Progress callback that hides the web view activity's progress bar layout when called, ignoring a
 * missing view.
 */
package com.ixletix.online.campus.activity

import android.view.View
import android.widget.RelativeLayout
import com.ixletix.online.campus.R
import app.analytics.ProgressCallback

class ProgressHideCallback(private val webViewActivity: WebViewActivity) : ProgressCallback {
    override fun hideProgress() {
        webViewActivity.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
    }
}
