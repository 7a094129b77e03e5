/*
 * Shows one glossary entry: it reads the glossary and entry ids from the intent, fetches the entry
 * into the view model's entryState, and renders whatever that LiveData holds. The observer set in
 * initViews picks a branch by load state: loading shows the progress bar, success builds a WebView
 * from the definition HTML and lists any attachments, and other states hide the bar. A tap on an
 * attachment file comes back through onFileClick, which resolves a token URL on an io thread and
 * starts the download on the main thread. mViewModel is set in createViewModel and mAdapter in
 * setupObservers; both are lateinit, so reading either before it is set throws.
 */
package com.ixletix.online.campus.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.GlossaryEntryProgressHider
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.GlossaryEntryData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.analytics.FileDownloader
import app.analytics.FullscreenChromeClient
import app.analytics.SessionStore
import app.analytics.TokenUrlEmitter
import app.analytics.ViewModelActionState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_content_glossary_entry.*
import app.content2.GlossaryEntryFetcher
import app.ui.adapter.CourseContentAdapter
import app.ui.adapter.HtmlUtils
import viewmodel.BaseViewModel
import viewmodel.DetailErrorNotifyCallback
import viewmodel.GlossaryCallback
import viewmodel.GlossaryViewModel

class ContentGlossaryEntryActivity : BaseEmptyStateActivity(), CourseContentAdapter.CourseContentListener {

    private lateinit var mViewModel: GlossaryViewModel
    private lateinit var mAdapter: CourseContentAdapter
    private lateinit var mDataStorageHelper: SessionStore

    /**
     * -1 means no id was supplied; it is passed unchanged to the fetcher.
     */
    private var glossaryId: Long = -1
    private var entryId: Long = -1

    override fun getLayoutResId(): Int = R.layout.activity_content_glossary_entry

    override fun onCreate(savedInstanceState: Bundle?) {
        // The store and ids are filled before super.onCreate, so they already hold their values
        // during any setup the base class runs.
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()
        // A missing intent and a missing extra both give -1.
        glossaryId = intent?.getLongExtra("INTENT_GLOSSARY_ID", -1) ?: -1
        entryId = intent?.getLongExtra("INTENT_ENTRY_ID", -1) ?: -1
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        mViewModel.entryState.observe(this, Observer { viewModelActionState ->
            fun populateEntry() {
                val entry = viewModelActionState.data
                // The concept is HTML and becomes plain text for the toolbar; a null entry or
                // concept leaves the title empty.
                topAppBar.title = entry?.concept?.let { HtmlUtils.toText(it) } ?: ""

                // With a null definition, neither the WebView nor the attachments step runs, so
                // the card's visibility is left as it was.
                entry?.definition?.let { content ->
                    Utils.createWebView(
                        this,
                        Utils.buildHtml(CampusContentUtils.getThemeCssUrl(), content),
                        CampusContentUtils.baseUrl,
                        mDataStorageHelper.getToken(),
                        progressCallback = GlossaryEntryProgressHider(this),
                    ).apply {
                        // This replaces any chrome client that createWebView set, because it is
                        // assigned after that call returns.
                        webChromeClient = FullscreenChromeClient(this@ContentGlossaryEntryActivity)
                    }.also {
                        // Each SUCCESS value that is observed adds one more WebView to the
                        // container; nothing is removed here first.
                        webViewContainer.addView(it)
                    }

                    val attachments = entry?.attachments
                    // A null list and an empty list both hide the card.
                    if (!attachments.isNullOrEmpty()) {
                        recyclerView.layoutManager = LinearLayoutManager(this)
                        recyclerView.adapter = mAdapter
                        mAdapter.setContents(attachments)
                        attachmentsCardView.visibility = View.VISIBLE
                    } else {
                        attachmentsCardView.visibility = View.GONE
                    }
                }
            }

            // The else branch covers every status other than SUCCESS and LOADING, so an error
            // hides the progress bar. SUCCESS leaves the bar to the progress callback given to the
            // WebView.
            when (viewModelActionState.status) {
                LoadState.SUCCESS -> populateEntry()
                LoadState.LOADING -> progressBar?.visibility = View.VISIBLE
                else -> progressBar.visibility = View.GONE
            }
        })
    }

    override fun setupObservers() {
        mAdapter = CourseContentAdapter(this, this)
        // This is set synchronously before the fetch starts, so the observer shows LOADING before
        // any result can arrive.
        mViewModel.entryState.value = ViewModelActionState(LoadState.LOADING, null, null)
        // With no subscribeOn, create runs the fetcher on the calling thread while subscribe
        // is running.
        mViewModel.compositeDisposable.add(
            Observable.create(GlossaryEntryFetcher<Any>(mViewModel.mContentGlossaryRepositoryImpl, glossaryId, entryId))
                .subscribe(GlossaryCallback(mViewModel), DetailErrorNotifyCallback(mViewModel))
        )
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
    }

    override fun createViewModel(): BaseViewModel {
        mViewModel = GlossaryViewModel()
        return mViewModel
    }

    override fun onFileClick(title: String, fileUrl: String) {
        // With no stored token, an empty string is passed. The downloader receives the URL emitted
        // on the main thread, and the subscription is tied to the activity's subscriptions rather
        // than the view model.
        subscriptions.add(
            Observable.create(TokenUrlEmitter<Any>(fileUrl, mDataStorageHelper.getToken() ?: ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { url ->
                    FileDownloader.downloadFile(this, url, title)
                }
        )
    }
}
