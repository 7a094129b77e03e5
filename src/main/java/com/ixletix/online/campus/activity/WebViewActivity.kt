/*
 * Shows HTML passed in the launching intent inside a web view built at runtime, under a titled
 * toolbar. onCreate injects the helpers and reads the extras. setupObservers then wraps the
 * content with the theme stylesheet, resolves plugin files when a component is given, and hands
 * the HTML to loadHtml. loadHtml processes the HTML with the stored token off the main thread,
 * then builds the WebView and adds it to the container. The progress bar is shown first and hidden
 * through ProgressHideCallback. Rx work is collected in subscriptions.
 */
package com.ixletix.online.campus.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import api.RestApiHelper
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import helper.ActivityWebChromeClient
import helper.DataStorageHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import viewmodel.BaseViewModel

class WebViewActivity : BaseEmptyStateActivity() {

    @Inject
    lateinit var mDataStorageHelper: DataStorageHelper

    @Inject
    lateinit var mRestApiHelper: RestApiHelper

    /**
     * Stays -1 when the intent carries no content id extra.
     */
    private var contentId: Long = -1
    private var component: String = ""
    private lateinit var mTitle: String
    private lateinit var mContent: String
    override fun getLayoutResId(): Int = R.layout.activity_webview

    override fun setupObservers() {
        findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE

        // With empty content no web view is built and the spinner is hidden at once.
        if (mContent.isNotEmpty()) {
            val generatedHtml = Utils.buildHtml(CampusContentUtils.themeCssUrl, mContent)
            // Plugin files are resolved only when a component was supplied, using the stored token
            // or an empty one.
            if (!component.isNullOrEmpty()) {
                // Falls back to the unresolved HTML when the plugin files cannot be resolved
                subscriptions.add(Utils.resolvePluginFiles(generatedHtml, contentId, component, mDataStorageHelper.getToken()
                    ?: "", mRestApiHelper).subscribe({ loadHtml(it) }, { loadHtml(generatedHtml) }))
            } else {
                loadHtml(generatedHtml);
            }
        } else findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE

        findViewById<MaterialToolbar>(R.id.topAppBar).title = mTitle
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
    }

    override fun createViewModel(): BaseViewModel {
        return BaseViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        OnlineCampusApplication.getAppComponent().inject(this)
        mContent = intent?.getStringExtra("INTENT_CONTENT") ?: ""
        mTitle = intent?.getStringExtra("INTENT_TITLE") ?: ""
        contentId = intent?.getLongExtra("INTENT_CONTENT_ID", -1) ?: -1
        component = intent?.getStringExtra("INTENT_COMPONENT") ?: ""
        // Extras are read before super.onCreate so the lateinit fields are set before any
        // base-class setup that uses them.
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadHtml(html: String) {
        val token = mDataStorageHelper.getToken()
        val wrappedHtml = html
        // Token processing runs on the IO scheduler. The result comes back on the main thread,
        // where views must be created.
        subscriptions.add(Observable.create(Utils.TokenHtmlSubscriber(wrappedHtml, token ?: "", false))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { html ->
                val webView: WebView = Utils.createWebView(this, html, CampusContentUtils.baseUrl, token, progressCallback = ProgressHideCallback(this))
                webView.setWebChromeClient(ActivityWebChromeClient(this))
                // Each call adds another WebView to the container rather than replacing an
                // existing one.
                findViewById<FrameLayout>(R.id.webViewContainer).addView(webView)
            })
    }

    override fun initViews() {

    }

}
