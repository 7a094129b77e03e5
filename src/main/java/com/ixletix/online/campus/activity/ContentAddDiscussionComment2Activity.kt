/*
 * Lets a user write a new forum discussion or a reply in a rich-text editor hosted in a WebView,
 * attach files, and post the result through ForumDiscussionViewModel2. Launch parameters arrive as
 * intent extras that onCreate reads. initViews loads the forum's attachment limits and observes
 * the submission state, while setupObservers builds the editor, the file list and the buttons.
 * Saving is a round trip: the save button sets pendingSave and runs a script in the editor, the
 * editor hands its HTML back to onGetText, and that method either starts an attachment upload or
 * submits directly. The files list is shared by the picker result, the adapter callbacks, the
 * upload step and updateAddFileVisibility.
 */
package com.ixletix.online.campus.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils

import app.ui.adapter.ContentFileAdapter
import adapter.DeviceUtils
import app.campus.listeners.BaseEmptyStateActivity
import di.DaggerAppComponent
import app.analytics.AnalyticsTracker
import app.analytics.EmptyCallbackStub
import app.analytics.FileDownloader
import app.analytics.PermissionHelper
import app.analytics.SessionStore
import app.analytics.TokenUrlEmitter
import app.analytics.ViewModelActionState
import app.analytics.getFileMetaData
import app.analytics.getPathFromUri
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import viewmodel.BaseViewModel
import viewmodel.ForumDiscussionViewModel2
import viewmodel.ForumInfoConsumer
import viewmodel.LiveErrorConsumer

/**
 * Screen for composing a discussion post; type 0 produces a new discussion with subject and option
 * switches, and any other value produces a reply titled accordingly.
 */
class ContentAddDiscussionComment2Activity : BaseEmptyStateActivity() {
    companion object {
        /**
         * Extra keys shared only between createIntent and onCreate, so both must use the same
         * constants.
         */
        private const val INTENT_COURSE_ID = "INTENT_COURSE_ID"
        private const val INTENT_CONTENT_ID = "INTENT_CONTENT_ID"
        private const val INTENT_ITEM_ID = "INTENT_ITEM_ID"
        private const val INTENT_TYPE = "INTENT_TYPE"

        /**
         * Builds the launch intent and logs the open event at that moment, so the event is logged
         * each time an intent is built, even if the activity is never started.
         */
        @JvmStatic
        fun createIntent(context: Context, courseId: Long, contentId: Long, itemId: Long, type: Int): Intent {
            AnalyticsTracker.firebaseAnalytics.logEvent("forum_common_create_discussion_view_open", AnalyticsTracker.createItemBundle())
            return Intent(context, ContentAddDiscussionComment2Activity::class.java)
                .putExtra(INTENT_COURSE_ID, courseId).putExtra(INTENT_CONTENT_ID, contentId)
                .putExtra(INTENT_ITEM_ID, itemId).putExtra(INTENT_TYPE, type)
        }
    }

    /**
     * Supplies the token used when opening remote attachments; assigned in onCreate from the
     * application component.
     */
    lateinit var dataStorageHelper: SessionStore


    /**
     * 0 means a new discussion (subject required, subscription and pinned options shown); it is
     * also copied to viewModel.postMode when posting.
     */
    private var type: Int = 0
    /**
     * -1 marks a missing extra; courseId and contentId select the forum whose limits are fetched,
     * and itemId becomes the post's parentId.
     */
    private var courseId: Long = -1
    private var contentId: Long = -1
    private var itemId: Long = -1

    /**
     * Nullable because Utils.createWebView is used with a safe call; every later access goes
     * through ?. so a missing editor makes saving a no-op.
     */
    private var editorWebView: WebView? = null
    private var fileAdapter: ContentFileAdapter? = null
    /**
     * Single list of attachments, both remote (URL only) and newly picked (local path plus content
     * Uri); its size drives the add-file limit.
     */
    private val files = mutableListOf<ContentFileItem>()
    private lateinit var viewModel: ForumDiscussionViewModel2

    /**
     * Set only by the save button and cleared after each onGetText call, so editor text that
     * arrives without a save request is ignored.
     */
    private var pendingSave = false

    /**
     * Needs createViewModel to have assigned viewModel first, because it is lateinit and used on
     * the first line.
     */
    override fun initViews() {
        viewModel.submitResult.observe(this, Observer { viewModelActionState ->
            when (viewModelActionState.status) {
                // The same full-screen progress overlay is shared by submission and forum loading,
                // so either observer can show or hide it.
                LoadState.LOADING -> findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                // RESULT_OK replaces the RESULT_CANCELED set in onCreate, letting the caller know
                // a post was made.
                LoadState.SUCCESS -> { setResult(Activity.RESULT_OK); finish() }
                // Falls back to a generic string when the error state carries no message; the
                // overlay is hidden so the user can try again.
                LoadState.ERROR -> { Toast.makeText(this, viewModelActionState.message ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show(); findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE }
            }
        })

        // Shows the forum's attachment limits. A row is shown only for a positive value; for
        // example, maxBytes 0 with maxAttachments 2 shows the card with just the count row.
        viewModel.forumInfo.observe(this, Observer { viewModelActionState ->
            when (viewModelActionState.status) {
                LoadState.LOADING -> findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                LoadState.SUCCESS -> {
                    val forumInfo = viewModelActionState.data
                    if (forumInfo != null) {
                        var show = false
                        if (forumInfo.maxBytes > 0) {
                            findViewById<AppCompatTextView>(R.id.maxFileSizeTextView).text = Utils.formatFileSize(forumInfo.maxBytes)
                            findViewById<LinearLayout>(R.id.maxFileSizeLayout).visibility = View.VISIBLE
                            show = true
                        } else {
                            findViewById<LinearLayout>(R.id.maxFileSizeLayout).visibility = View.GONE
                        }
                        if (forumInfo.maxAttachments > 0) {
                            findViewById<AppCompatTextView>(R.id.maxFilesCountTextView).text = forumInfo.maxAttachments.toString()
                            findViewById<LinearLayout>(R.id.maxFilesCountLayout).visibility = View.VISIBLE
                            show = true
                        } else {
                            findViewById<LinearLayout>(R.id.maxFilesCountLayout).visibility = View.GONE
                        }
                        // The card is hidden when neither limit is positive, so it never appears
                        // empty.
                        findViewById<MaterialCardView>(R.id.fileInfoCardView).visibility = if (show) View.VISIBLE else View.GONE
                    }
                    // Runs even when no forum data came back, re-evaluating the add-file button
                    // against whatever limits the view model holds.
                    updateAddFileVisibility()
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                LoadState.ERROR -> findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            }
        })

        // The LOADING state is posted by hand before subscribing so the overlay shows at once; the
        // subscription is added to the view model's disposables, tying its lifetime to the view
        // model rather than the activity.
        viewModel.forumInfo.value = ViewModelActionState(LoadState.LOADING, null, null)
        viewModel.disposables.addAll(
            viewModel.forumRepository.getForumItem(courseId, contentId, false)
                .subscribe(ForumInfoConsumer(viewModel), LiveErrorConsumer<Throwable>(viewModel))
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupObservers() {
        // Title follows type: 0 gets the add-discussion title and any other value the reply title.
        if (type == 0) {
            findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.forum_discussion_add_discussion2)
        } else {
            findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.forum_discussion_reply)
        }
        setSupportActionBar(findViewById(R.id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The HTML template embeds the editor page. It clears document.cookie access, creates the
        // editor on the textarea once the page is ready, attaches a mention menu whose Enter key
        // is swallowed while the menu is open, and on each change calls window.android with the
        // HTML and a word count. String.format fills its single %s with an empty string so the
        // textarea starts blank; any other literal % added to the template would break the format
        // call.
        editorWebView = Utils.createWebView(
            this,
            String.format("<html><head>\n    <meta charset=\"utf-8\">\n\n            <style>\n                li.ALL, li.FACULTY {font-weight: bold;}\n                li.STUDENT .fr-badge {display: none;}\n                .fr-badge {\n                    color: #000;\n                    background-color: #eee;\n                    padding: 4 8 4 8;\n                    border-radius: 10px;\n                    font-size: 9px;\n                    top: -3px;\n                    position: relative;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn, .fr-popup .fr-command.fr-btn {\n                    background: 0 0 !important;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn.fr-disabled, .fr-popup .fr-command.fr-btn.fr-disabled {\n                    color: #bdbdbd !important;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn.fr-active, .fr-popup .fr-command.fr-btn.fr-active {\n                    color: #1e88e5 !important;\n                    background: 0 0 !important;\n                }\n                \n                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li {\n                }\n                \n                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li:before {\n                    content: none !important;\n                }\n                \n                .fr-checkbox-line {\n                    display: none;\n                }\n                \n                .fr-popup .fr-action-buttons button.fr-command {\n                    color: #0098f7 !important;\n                    background: 0 0 !important;\n                    font-weight: 400 !important;\n                    text-transform: unset !important;\n                }\n            </style>\n                \n            <link href=\"https://cdn.jsdelivr.net/npm/froala-editor@latest/css/froala_editor.pkgd.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n            \n            <!-- Include Tribute.js style. -->\n            <link rel=\"stylesheet\" href=\"https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.css\"/>\n            <!-- Include Tribute.js javascript. -->\n            <script src=\"https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.js\"></script>\n\n            <script type=\"text/javascript\" src=\"https://cdn.jsdelivr.net/npm/froala-editor@latest/js/froala_editor.pkgd.min.js\"></script>\n            <script type=\"text/javascript\" src=\"https://cdnjs.cloudflare.com/ajax/libs/jquery/1.11.0/jquery.min.js\"></script>\n            <script>\n                if(!document.__defineGetter__) {\n                    Object.defineProperty(document, 'cookie', {\n                        get: function(){return ''},\n                        set: function(){return true},\n                    });\n                } else {\n                    document.__defineGetter__(\"cookie\", function() { return '';} );\n                    document.__defineSetter__(\"cookie\", function() {} );\n                }\n                \n                var globalEditor;\n                \n                $(function() {\n                    const toolbarButtons = [\n                        'bold', 'italic', 'underline', 'strikeThrough','undo',\n                        'redo', 'formatUL', 'formatOL', 'insertLink', 'insertImage']\n                    const pluginsEnabled = ['help', 'link', 'lists', 'file', 'video', 'image']\n                    \n                    var tribute = new Tribute({values: [],\n                        menuItemTemplate: function (item) {\n                            return item.original.userName;\n                        },\n                        \n                        selectTemplate: function(item) {\n                            let userId = item.original.userId;\n                            let name = item.original.userName;\n                            let baseUrl = item.original.baseUrl;\n                            let courseId = item.original.courseId;\n                            \n                            return '<span class=\"fr-deletable fr-tribute\"><a href=\"' + baseUrl + 'user/view.php?id=' + userId + '&amp;course=' + courseId + '\" target=\"_blank\" userid=\"' + userId + '\">@' + name + '</a></span>';\n                        },\n                        \n                        lookup: 'userName',\n                        requireLeadingSpace: false\n                    })\n  \n                    globalEditor = new FroalaEditor('textarea', {\n                        theme: 'royal',\n                        toolbarButtons,\n                        pluginsEnabled,\n                        listAdvancedTypes: false,\n                        toolbarSticky: false,\n                        heightMin: 250,\n                        linkEditButtons: ['linkOpen', 'linkEdit', 'linkRemove'],\n                        linkInsertButtons: ['linkBack'],\n                        imageInsertButtons: ['imageByURL'],\n                        imageEditButtons: ['imageRemove', 'imageAlt'],\n                        imageUploadRemoteUrls: false,\n                        videoInsertButtons: ['videoByURL'],\n                        videoEditButtons: ['videoRemove'],\n                        videoResize: false,\n                        videoMove: false,\n                        events: {\n                            contentChanged: function (e) {\n                                let editor = this;\n                        \n                                try { javascript:window.android.onTextChanged(editor.html.get(true)); } catch(err) { }\n                                try { javascript:window.android.onGetWordsCount(getStats(editor.html.get(true)).words); } catch(err) { }\n                            },\n                            \n                            initialized: function() {\n                                let editor = this;\n\n                                tribute.attach(editor.el)\n\n                                editor.events.on('keydown', function(e) {\n                                    if (e.which == FroalaEditor.KEYCODE.ENTER && tribute.isActive) {\n                                        return false;\n                                    }\n                                }, true);\n                            }\n                        },\n                        key: 'FROALA_LICENSE_KEY_PLACEHOLDER'})\n                });\n                    \n                function getStats(text) {\n                    text = jQuery(text).text();\n                \n                    return {\n                        chars: text.length,\n                        words: (text.match(/[\\w\\u2019\\'-]+/g) || []).length\n                    };\n                }\n            </script>\n        </head><body><textarea id=\"mytextarea\">%s</textarea></body></html>", ""),
            onPageLoaded = object : EmptyCallbackStub() {
                // Hides the editor's own spinner once the page has finished loading; the safe call
                // tolerates the view being absent.
                override fun run() {
                    findViewById<ProgressBar?>(R.id.editorProgressBar)?.visibility = View.GONE
                }
            })?.apply {
            settings?.setUseWideViewPort(false)
            // Registered under the name android, which is the window.android object the page
            // script calls; only onGetText is exposed here.
            addJavascriptInterface(object : Any() {
                // Called from the WebView's JavaScript thread rather than the main thread, which
                // is why the posting work below is wrapped in editorWebView?.post.
                @JavascriptInterface
                fun onGetText(text: String) {
                    if (pendingSave) {
                        // The HTML is converted to plain text only to test for visible content;
                        // for example <p><br></p> trims to empty and gives the Empty message
                        // toast. The raw HTML is what gets posted.
                        val html: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(text)
                        }
                        if (!TextUtils.isEmpty(html.trim())) {
                            // Runs on the main thread because it reads views and sets LiveData
                            // values.
                            editorWebView?.post {
                                AnalyticsTracker.firebaseAnalytics.logEvent("forum_common_create_discussion_post", AnalyticsTracker.createItemBundle())
                                val subject = this@ContentAddDiscussionComment2Activity.findViewById<AppCompatEditText>(R.id.subjectEditText).text.toString()
                                // Copies the current reply target and mode into the view model
                                // just before posting, so both submit and uploadAttachments see
                                // them.
                                viewModel.parentId = this@ContentAddDiscussionComment2Activity.itemId
                                viewModel.postMode = this@ContentAddDiscussionComment2Activity.type
                                viewModel.submitResult.value = ViewModelActionState(LoadState.LOADING, null, null)
                                // Files that are local or not uploaded yet go through the upload path first
                                files.forEachIndexed { index, file ->
                                    if (file.fileUrl?.startsWith("/") == true || file.uri != null) {
                                        // The first file with a local path or a content Uri hands
                                        // the whole list, plus its index, to the upload path and
                                        // stops the loop. submit below runs only when
                                        // every file already has a remote URL.
                                        viewModel.uploadAttachments(subject, text, files, index, 0L)
                                        return@post
                                    }
                                }
                                // Reached only when no file needs uploading, including the case of
                                // no files at all.
                                viewModel.submit(subject, text, 1L)
                            }
                        } else {
                            Toast.makeText(this@ContentAddDiscussionComment2Activity, "Empty message", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Runs immediately, before the posted block executes, so repeated editor
                    // callbacks cannot trigger a second post.
                    pendingSave = false
                }
            }, "android")
            isFocusable = true
            isFocusableInTouchMode = true
            // Claiming the touch stops parent scroll containers from stealing drags inside the
            // editor.
            setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
                // The listener's result is whatever the activity's onTouchEvent returns, and a
                // true value would consume the event before the WebView sees it.
                this@ContentAddDiscussionComment2Activity.onTouchEvent(event)
            }
        }
        // If createWebView returned null, a null view is passed to addView here.
        findViewById<FrameLayout>(R.id.webViewContainer).addView(editorWebView)

        findViewById<RecyclerView>(R.id.fileRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@ContentAddDiscussionComment2Activity, RecyclerView.VERTICAL, false)
        }

        // Adapter callbacks operate on the shared files list; positions come from the adapter and
        // are assumed to match indexes in files.
        fileAdapter = ContentFileAdapter(this, object : ContentFileAdapter.ContentFileActionListener {
            override fun onFileSelected(fileName: String, fileUrl: String) {
                // Only remote files are opened. A path starting with / is a freshly picked local
                // file and is ignored, and a missing token is sent as an empty string.
                if (!fileUrl.startsWith("/")) {
                    // The token URL is built on the io scheduler, and the download starts on the
                    // main thread; the subscription is kept in subscriptions.
                    subscriptions.add(
                        Observable.create(TokenUrlEmitter<Any>(fileUrl, dataStorageHelper.getToken() ?: ""))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe { url -> FileDownloader.downloadFile(this@ContentAddDiscussionComment2Activity, url, fileName) }
                    )
                }
            }
            override fun onFileRemoved(position: Int) {
                // Removing a file can bring the count back under maxAttachments, so the add button
                // is re-evaluated.
                files.removeAt(position)
                fileAdapter?.notifyItemRemoved(position)
                updateAddFileVisibility()
            }
        }, true).also {
            findViewById<RecyclerView>(R.id.fileRecyclerView).adapter = it
            it.setFiles(files)
            updateAddFileVisibility()
        }

        findViewById<LinearLayout>(R.id.addFileLayout).setOnClickListener {
            // Request code 203 links this check to onRequestPermissionsResult, which opens the
            // picker once access is granted.
            if (!PermissionHelper.checkPermissions(this, PermissionHelper.PermissionType.FILES, 203)) return@setOnClickListener

            openFilePicker()
        }

        findViewById<MaterialButton>(R.id.saveButton).setOnClickListener {
            // For a new discussion the subject must be non-blank after trimming before the editor
            // is even asked for its text.
            hideKeyboard(null)
            if (type == 0) {
                val subject = findViewById<AppCompatEditText>(R.id.subjectEditText).text?.trim()
                if (subject.isNullOrEmpty()) {
                    Toast.makeText(this, "Empty subject", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // Must be set before the script runs, otherwise onGetText would ignore the editor's
            // answer.
            pendingSave = true
            // The editor answers through onGetText
            editorWebView?.loadUrl(CampusContentUtils.OverlayTemplates.textGetterScript)
        }

        if (type == 0) {
            // Tapping the row flips the flag and updates the switch, whose listener writes the
            // same value back, so the view model and switch stay equal.
            findViewById<FrameLayout>(R.id.subscriptionLayout).setOnClickListener {
                viewModel.subscribe = !viewModel.subscribe
                findViewById<SwitchMaterial>(R.id.subscriptionSwitch).isChecked = viewModel.subscribe
            }
            findViewById<SwitchMaterial>(R.id.subscriptionSwitch).setOnCheckedChangeListener { _, isChecked -> viewModel.subscribe = isChecked }
            // Initial state comes from the view model, so a retained view model keeps the user's
            // choice.
            findViewById<SwitchMaterial>(R.id.subscriptionSwitch).isChecked = viewModel.subscribe

            findViewById<FrameLayout>(R.id.pinnedLayout).setOnClickListener {
                viewModel.pinned = !viewModel.pinned
                findViewById<SwitchMaterial>(R.id.pinnedSwitch).isChecked = viewModel.pinned
            }
            findViewById<SwitchMaterial>(R.id.pinnedSwitch).setOnCheckedChangeListener { _, isChecked -> viewModel.pinned = isChecked }
            findViewById<SwitchMaterial>(R.id.pinnedSwitch).isChecked = viewModel.pinned

            // Subscription and pinned options are shown only for a new discussion; for replies the
            // layout keeps its default visibility.
            findViewById<LinearLayout>(R.id.additionalLayout).visibility = View.VISIBLE
        }

        // Clears the overlay after setup; the forum request can show it again through its
        // observer.
        findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * Also fills the lateinit viewModel field that the rest of the activity uses.
     */
    override fun createViewModel(): BaseViewModel {
        viewModel = ViewModelProvider(this).get(ForumDiscussionViewModel2::class.java)
        return viewModel
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 200 is the request code used by openFilePicker; a cancelled pick or a missing Uri adds
        // nothing.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                val path = getPathFromUri(this, uri)
                val metaData = getFileMetaData(this, uri)
                // Rejects files over the forum limit. With maxBytes 500, sizeKB is 0 and the toast
                // says 500 B; with maxBytes 2097152, it says 2048 KB. The duration value 1 is
                // Toast.LENGTH_LONG.
                if (viewModel.maxBytes > 0 && metaData.fileLength > viewModel.maxBytes) {
                    val sizeKB = viewModel.maxBytes / 1024
                    val sizeText = if (sizeKB == 0L) "${viewModel.maxBytes} B" else "$sizeKB KB"
                    Toast.makeText(this, getString(R.string.assign_max_file_size_toast, sizeText), 1).show()
                    return
                }
                // The entry keeps both the resolved path and the content Uri, and the non-null Uri
                // is what sends it through the upload step in onGetText. The timestamp is in
                // seconds.
                files.add(
                    ContentFileItem(
                        metaData.displayName, metaData.fileLength.toLong(), path,
                        System.currentTimeMillis() / 1000, metaData.mimeType, uri
                    )
                )
                fileAdapter?.notifyDataSetChanged()
                updateAddFileVisibility()
            }
        }
    }

    /**
     * The extras are read before super.onCreate, so any override reached from it sees the intent
     * values rather than the -1 and 0 defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Phones are locked to portrait; other devices may rotate.
        if (DeviceUtils.isPhone(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        dataStorageHelper = OnlineCampusApplication.appComponent.sessionStoreProvider.get()
        courseId = intent?.getLongExtra(INTENT_COURSE_ID, -1L) ?: -1L
        contentId = intent?.getLongExtra(INTENT_CONTENT_ID, -1L) ?: -1L
        itemId = intent?.getLongExtra(INTENT_ITEM_ID, -1L) ?: -1L
        type = intent?.getIntExtra(INTENT_TYPE, 0) ?: 0
        super.onCreate(savedInstanceState)
        // Default result, so leaving without posting reports cancellation.
        setResult(Activity.RESULT_CANCELED)
    }

    /**
     * Hides the add-file row once the count reaches a positive limit: with a limit of 3, three
     * files hide it and two show it. A limit of 0 means no cap, and the row is always shown.
     */
    private fun updateAddFileVisibility() {
        findViewById<LinearLayout>(R.id.addFileLayout).visibility =
            if (viewModel.maxAttachments > 0 && files.size >= viewModel.maxAttachments) View.GONE else View.VISIBLE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request was interrupted and is treated as denied; every
        // permission must be granted.
        if (requestCode == 203 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            openFilePicker()
        }
    }

    /**
     * Lets the user pick any MIME type from local storage only; the result returns to
     * onActivityResult under code 200.
     */
    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
        startActivityForResult(Intent.createChooser(intent, "select a file"), 200)
    }

    override fun getLayoutResId(): Int = R.layout.activity_content_add_discussion_comment

}
