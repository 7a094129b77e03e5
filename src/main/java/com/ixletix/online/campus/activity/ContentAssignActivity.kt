/*
 * Lets a student view, add to or edit an assignment submission made of online text and attached
 * files, and then save it. Fields read by initViews and setupObservers are filled in onCreate
 * before super.onCreate runs. The submissionStatus observer turns the loaded attempt into the
 * editor WebView or a read-only page, the shared files list and the limit labels. File picks and
 * removals change files and then call updateVisibility. The save button goes through the editor
 * page when online text is on, or straight to submitAssignment, whose saveResult observer finishes
 * the activity with RESULT_OK on success.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.FileDownloader
import app.analytics.PermissionHelper
import app.analytics.SessionStore
import app.analytics.TokenUrlEmitter
import app.analytics.ViewModelActionState
import app.analytics.getFileMetaData
import app.analytics.getPathFromUri
import app.campus.listeners.AssignJsBridge
import app.campus.listeners.AssignProgressHider
import app.campus.listeners.AssignTouchListener
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.ContentWebViewConsumer
import app.di.AppComponent
import app.ui.adapter.ContentFileAdapter
import app.ui.adapter.HtmlUtils
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import viewmodel.AssignmentSubmissionViewModel
import viewmodel.BaseViewModel
import java.util.ArrayList
import java.util.Locale

class ContentAssignActivity : BaseEmptyStateActivity() {
    /**
     * Supplies the session token that is added to content HTML and to file download URLs.
     */
    private lateinit var dataStorageHelper: SessionStore
    /**
     * Assigned only in createViewModel, so that must run before any observer or click handler
     * touches it.
     */
    lateinit var assignViewModel: AssignmentSubmissionViewModel
    /**
     * Stays null unless an editable online-text attempt was loaded; while it is null the save
     * click's loadUrl does nothing.
     */
    var webView: WebView? = null

    private var assignId: Long? = null
    private var fileAdapter: ContentFileAdapter? = null
    /**
     * Raised by the save click just before the text getter script is loaded into the editor page.
     */
    var saveRequested = false

    /**
     * Copied from lastAttempt.isEditable on each successful load; it decides between the editor
     * and the read-only page and which buttons show.
     */
    var editable = false
    var pendingState = -1

    // Colors
    var primaryColor = 0
    var dangerColor = 0

    /**
     * Read by updateVisibility: while it is false and files is empty, the save button stays
     * hidden.
     */
    var hasAttempt = false

    /**
     * Holds both the files returned by the server and the files picked on the device, in display
     * order; the adapter positions index into it, and submitAssignment uploads it.
     */
    val files: ArrayList<ContentFileItem> = ArrayList()
    /**
     * Stays -1 when the intent has no course id extra.
     */
    private var courseId: Long = -1

    override fun getLayoutResId(): Int {
        return R.layout.activity_content_assign
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the orientation is set before the layout is created.
        if (HtmlUtils.shouldLockPortrait(this))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        dataStorageHelper =
            OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()

        primaryColor = ContextCompat.getColor(this,  R.color.colorPrimary)
        dangerColor = ContextCompat.getColor(this, R.color.destroyColor)

        // The intent is never null in a started activity, so both ids fall back to -1 only when
        // the extra is missing.
        courseId = intent?.getLongExtra("INTENT_COURSE_ID",-1L) ?: -1L
        // Because getLongExtra returns -1L for a missing extra, assignId is not null in that case
        // and the load still runs with -1.
        assignId = intent?.getLongExtra("INTENT_ASSIGN_ID",-1L)

        super.onCreate(savedInstanceState)
        // Default result; only a successful save replaces it with RESULT_OK.
        setResult(RESULT_CANCELED)
    }

    @SuppressLint("DefaultLocale")
    override fun initViews() {
        // Each emission carries a LoadState and the loaded attempt; a later SUCCESS runs the whole
        // branch again on the same views.
        assignViewModel.submissionStatus.observe(this) {
            val status = it.status
            val data = it.data
            when(status) {
                LoadState.ERROR -> {
                    Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                    findViewById<RelativeLayout>(R.id.progressBar).isVisible = false
                }
                LoadState.LOADING -> {
                    findViewById<RelativeLayout>(R.id.progressBar).isVisible = true
                }
                LoadState.SUCCESS -> {
                    // A missing attempt counts as read-only.
                    editable = data?.lastAttempt?.isEditable ?: false
                    if(editable) findViewById<LinearLayout>(R.id.addFileLayout).isVisible = true

                    // Each plugin of the last attempt is handled by its type; other types are
                    // ignored.
                    data?.lastAttempt?.assignSubmission?.plugins?.forEach {
                        when (it.type) {
                            "onlinetext" -> {
                                val text = it.editorFields.getOrNull(0)?.text
                                if (text != null && assignViewModel.onlineTextEnabled) {
                                    if (!editable) {
                                        // Read-only mode renders the saved text as themed HTML
                                        // instead of opening the editor.
                                        val html = Utils.buildHtml(CampusContentUtils.themeCssUrl, text)

                                        findViewById<FrameLayout>(R.id.webViewContainer).apply {
                                            // WRAP_CONTENT lets the container grow to the rendered
                                            // text rather than keep its layout height.
                                            layoutParams =
                                                layoutParams.apply {
                                                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                                                }
                                        }

                                        val token = dataStorageHelper.getToken()
                                        // The HTML is given the token by Utils.getHtmlWithToken
                                        // and passed to a consumer built with this activity; the
                                        // subscription is kept in subscriptions.
                                        subscriptions.add(Utils.getHtmlWithToken(html, token ?: "", false).subscribe(ContentWebViewConsumer<Any>(this, token ?: "")))
                                    } else {
                                        if (webView != null)
                                            // Only one editor is ever created, so a repeated
                                            // SUCCESS leaves the existing editor and any typed
                                            // text in place.
                                            return@forEach

                                        // The saved text is HTML-encoded so it lands in the
                                        // textarea as text: "<p>Hi</p>" becomes
                                        // "&lt;p&gt;Hi&lt;/p&gt;" before it replaces the %s.
                                        webView = Utils.createWebView(this@ContentAssignActivity, TEXT_INPUT_HTML.format(TextUtils.htmlEncode(text)), progressCallback = AssignProgressHider(this))

                                        // Disable wide view port
                                        val settings: WebSettings? = webView?.settings
                                        settings?.useWideViewPort = false

                                        // Registered under "android" because the editor page calls
                                        // window.android.onTextChanged and onGetWordsCount when
                                        // its content changes.
                                        webView?.addJavascriptInterface(AssignJsBridge(this), "android")
                                        webView?.setOnTouchListener(AssignTouchListener(this))
                                        // Both focus flags are set so the page can take focus and
                                        // bring up the keyboard for typing.
                                        webView?.isFocusable = true
                                        webView?.isFocusableInTouchMode = true

                                        findViewById<FrameLayout>(R.id.webViewContainer).addView(webView)
                                    }
                                }
                            }

                            "file" -> {
                                it.fileAreas.forEach { fileArea ->
                                    if (fileArea.area == "submission_files") {
                                        // The server's list replaces whatever is in files, so
                                        // files picked but not yet saved are dropped on each
                                        // reload.
                                        files.clear()
                                        files.addAll(fileArea.files)

                                        fileAdapter?.updateFiles(files, editable)
                                        updateVisibility()
                                    }
                                }
                            }
                        }
                    }

                    if (editable) {
                        data?.lastAttempt?.assignSubmission?.let { submission ->
                            val submissionStatus =
                                submission.status?.trim()?.lowercase(Locale.getDefault())
                                    ?: "new"
                            if (submissionStatus == "new")
                                findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.assign_add_submission)
                            else
                                findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.assign_edit_submission)
                        }
                    } else {
                        findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.assign_view_submission)
                    }

                    if (assignViewModel.onlineTextEnabled)
                        findViewById<LinearLayout>(R.id.onlineTextLayout).isVisible = true

                    if (assignViewModel.fileSubmissionEnabled) {
                        // -1 means there is no limit on the number of files, so the row is hidden.
                        if (assignViewModel.maxFileSubmissions != -1) {
                            findViewById<AppCompatTextView>(R.id.maxFilesCountTextView).text =
                                assignViewModel.maxFileSubmissions.toString()
                            findViewById<LinearLayout>(R.id.maxFilesCountLayout).isVisible =
                                true
                        } else
                            findViewById<LinearLayout>(R.id.maxFilesCountLayout).isVisible =
                                false

                        // -1L means there is no size limit; otherwise the byte count is shown
                        // formatted, for example as kilobytes or megabytes.
                        if (assignViewModel.maxSubmissionSizeBytes != -1L) {
                            findViewById<AppCompatTextView>(R.id.maxFileSizeTextView).text =
                                Utils.formatFileSize(assignViewModel.maxSubmissionSizeBytes)
                            findViewById<LinearLayout>(R.id.maxFileSizeLayout).isVisible =
                                true
                        } else
                            findViewById<LinearLayout>(R.id.maxFileSizeLayout).isVisible =
                                false

                        val fileTypes = assignViewModel.fileTypes.trim()

                        if (fileTypes.isEmpty())
                            findViewById<AppCompatTextView>(R.id.fileTypesTextView).setText(R.string.assign_all_file_types)
                        else
                            findViewById<AppCompatTextView>(R.id.fileTypesTextView).text =
                                fileTypes.replace(",", ", ")

                        if (editable) {
                            findViewById<LinearLayout>(R.id.fileTypesLayout).isVisible = true
                            findViewById<MaterialCardView>(R.id.fileInfoCardView).isVisible = true
                            findViewById<LinearLayout>(R.id.fileSubmissionLayout).isVisible = true
                        } else {
                            // In read-only mode the file section shows only when the server
                            // returned files.
                            if (files.isNotEmpty())
                                findViewById<LinearLayout>(R.id.fileSubmissionLayout).isVisible = true
                        }
                    }

                    // Hidden last, after every view above has been set.
                    findViewById<RelativeLayout>(R.id.progressBar).isVisible = false
                }
            }
        }

        assignViewModel.saveResult.observe(this){
            when(it.status) {
                LoadState.LOADING -> {
                    findViewById<RelativeLayout>(R.id.progressBar).isVisible = true
                    // Hiding the save button during the request prevents a second tap from
                    // starting another save.
                    findViewById<MaterialButton>(R.id.saveButton).isVisible = false
                }

                LoadState.ERROR -> {
                    // The view model's message is shown when there is one, otherwise a generic
                    // error.
                    val message = it.message ?: getString(R.string.something_went_wrong)

                    Toast.makeText(
                        this,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                    findViewById<RelativeLayout>(R.id.progressBar).isVisible = false
                    findViewById<MaterialButton>(R.id.saveButton).isVisible = true
                }

                LoadState.SUCCESS -> {
                    setResult(RESULT_OK)
                    // Ends with RESULT_OK so the caller can tell that a save went through.
                    finish()
                }
            }
        }

        // Started after both observers are registered, so the loading, success and error states
        // all reach them.
        assignId?.let {
            assignViewModel.loadAssignment(courseId,it)
        }
    }

    override fun setupObservers() {
        setSupportActionBar(findViewById(R.id.topAppBar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.fileRecyclerView).layoutManager =
            LinearLayoutManager(this)

        fileAdapter = ContentFileAdapter(this, object : ContentFileAdapter.ContentFileActionListener {
            override fun onFileRemoved(position: Int) {
                // Positions come from the adapter and index into the same files list;
                // updateVisibility can bring back the add button once the count drops below the
                // limit.
                files.removeAt(position)
                fileAdapter?.notifyItemRemoved(position)
                updateVisibility()
            }

            override fun onFileSelected(fileName: String, file: String) {
                // Files picked on this device carry the path from getPathFromUri as fileUrl; a
                // value starting with "/" is taken as local and is not downloaded.
                if(file.startsWith("/"))
                    return

                // The tokenized URL is built on the computation scheduler, and the download is
                // started on the main thread under the item's file name.
                subscriptions.add(Observable.create(
                    TokenUrlEmitter<Any>(file, dataStorageHelper.getToken() ?: "")
                ).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe {
                        FileDownloader.downloadFile(this@ContentAssignActivity, it, fileName)
                    })
            }

        }, true)

        findViewById<RecyclerView>(R.id.fileRecyclerView).adapter = fileAdapter

        findViewById<LinearLayout>(R.id.addFileLayout).setOnClickListener {
            openFilePicker()
        }

        findViewById<MaterialButton>(R.id.saveButton).setOnClickListener {
            // With online text on, the save goes through the editor page: the flag is raised and
            // the getter script is loaded, and submitAssignment is not called on this path.
            if (assignViewModel.onlineTextEnabled) {
                saveRequested = true

                webView?.loadUrl(CampusContentUtils.OverlayTemplates.textGetterScript)
            } else {
                // With only file submission on, an empty list shows a toast instead of saving;
                // otherwise the save goes out with empty text.
                if (assignViewModel.fileSubmissionEnabled && files.isEmpty())
                    Toast.makeText(this, R.string.assign_nothing_was_submitted, Toast.LENGTH_LONG).show()
                else
                    submitAssignment("")
            }
        }
    }

    override fun createViewModel(): BaseViewModel {
        // The provider is scoped to this activity, so the same view model instance is kept across
        // configuration changes.
        val viewModelFactory = ViewModelProvider(this)

        assignViewModel = viewModelFactory.get(AssignmentSubmissionViewModel::class.java)

        return assignViewModel
    }

    fun submitAssignment(text: String) {
        AnalyticsTracker.firebaseAnalytics.logEvent("assign_submission_save", AnalyticsTracker.createItemBundle())

        // Posting LOADING first makes the saveResult observer show the progress bar and hide the
        // save button before any request starts.
        assignViewModel.saveResult.postValue(ViewModelActionState(LoadState.LOADING, null, null))

        // Files are uploaded first; without files only the text is saved
        if (files.isNotEmpty())
            // The choice depends only on whether files is empty, not on which submission types are
            // enabled.
            assignViewModel.uploadFiles(text, files, 0, 0L)
        else
            assignViewModel.saveOnlineText(text, 1L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the picker's own request code with a returned intent is handled; a cancelled pick
        // does nothing.
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK && data != null) {
            val uri = data.data

            if (uri != null) {
                val fileMetadata = getFileMetaData(this, uri)

                // A uri without readable metadata is rejected before any path is looked up.
                if (fileMetadata == null) {
                    Toast.makeText(this, R.string.assign_wrong_file, Toast.LENGTH_LONG).show()
                    return
                }

                val path = getPathFromUri(this, uri)

                if (assignViewModel.fileTypes.isNotEmpty()) {
                    // The text after the last dot is taken; a name without a dot yields the whole
                    // name.
                    val extension = fileMetadata.displayName.substringAfterLast(".")

                    // A case-insensitive search in the raw types string: with ".pdf,.docx",
                    // "Report.PDF" yields "PDF", which is found.
                    if (!assignViewModel.fileTypes.contains(extension, true)) {
                        Toast.makeText(this, R.string.assign_wrong_file_extension, Toast.LENGTH_LONG).show()
                        return
                    }
                }

                // The test is strictly greater, so a file exactly at the limit is accepted.
                if (assignViewModel.maxSubmissionSizeBytes != -1L && fileMetadata.fileLength > assignViewModel.maxSubmissionSizeBytes) {
                    val size = assignViewModel.maxSubmissionSizeBytes / 1024
                    // Limits below 1024 bytes are shown in bytes: a 500 byte limit gives 0 KB and
                    // so shows "500 B", while 2097152 bytes shows "2048 KB".
                    val sizeString = ( if(size == 0L) "${assignViewModel.maxSubmissionSizeBytes} B" else "$size KB" )

                    Toast.makeText(
                        this,
                        getString(R.string.assign_max_file_size_toast,sizeString),
                        Toast.LENGTH_LONG,
                    ).show()
                    return
                }

                // The picked file gets the local path as its URL, the current time in seconds and
                // the uri, so it can be told apart from server files by its leading "/".
                val item = ContentFileItem(
                    fileName = fileMetadata.displayName,
                    fileSize = fileMetadata.fileLength.toLong(),
                    fileUrl = path,
                    timeModified = System.currentTimeMillis() / 1000, // Current time in seconds
                    mimeType = fileMetadata.mimeType,
                    uri = uri
                )

                files.add(item)

                // The whole list is refreshed, and updateVisibility may hide the add button once
                // the limit is reached.
                fileAdapter?.notifyDataSetChanged()
                updateVisibility()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result, as when the request is interrupted, counts as denied; every listed
            // permission must be granted.
            val isGranted = grantResults.isNotEmpty() && grantResults.none { it != PackageManager.PERMISSION_GRANTED }

            if (isGranted) {
                openFilePicker()
            }
        }
    }

    fun updateVisibility() {
        // The add button shows only while editable and under the file limit: with a limit of 3,
        // three files hide it and removing one shows it again.
        if (editable) {
            if (assignViewModel.maxFileSubmissions != -1) {
                if (files.size >= assignViewModel.maxFileSubmissions)
                    findViewById<LinearLayout>(R.id.addFileLayout).isVisible = false
                else
                    findViewById<LinearLayout>(R.id.addFileLayout).isVisible = true
            } else
                findViewById<LinearLayout>(R.id.addFileLayout).isVisible = true
        } else {
            findViewById<LinearLayout>(R.id.addFileLayout).isVisible = false
        }

        // The save button needs an editable attempt and either a previous attempt or at least one
        // file.
        if (!editable)
            findViewById<MaterialButton>(R.id.saveButton).isVisible = false
        else if (!hasAttempt && files.isEmpty())
            findViewById<MaterialButton>(R.id.saveButton).isVisible = false
        else
            findViewById<MaterialButton>(R.id.saveButton).isVisible = true
    }

    private fun openFilePicker() {
        // The request code passed here is the one onRequestPermissionsResult checks before calling
        // this again, so a grant reopens the picker.
        val permissions = PermissionHelper.checkPermissions(this, PermissionHelper.PermissionType.FILES, PERMISSION_REQUEST_CODE)

        if (!permissions)
            return

        val intent = Intent(Intent.ACTION_GET_CONTENT)

        intent.type = "*/*"

        val mimeTypes = mutableSetOf<String>()

        if (assignViewModel.fileTypes.isNotEmpty()) {
            val map = MimeTypeMap.getSingleton()

            // ".pdf, .docx" splits into ".pdf" and " .docx", loses the dots and spaces, and maps
            // to the two MIME types; extensions the map does not know are dropped.
            assignViewModel.fileTypes.split(",").forEach {
                val type = map.getMimeTypeFromExtension(it.replace(".", "").trim())

                if (type != null)
                    mimeTypes.add(type)
            }

            // When no extension maps, no MIME filter is added and every type stays selectable.
            if (mimeTypes.isNotEmpty())
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }

        // Asks the picker for content that is already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)

        startActivityForResult(Intent.createChooser(intent, "select a file"), FILE_SELECT_CODE)
    }

    /**
     * The two request codes keep picker results and permission results apart in the callbacks
     * above. The editor page below reports its content through the "android" interface registered
     * on the WebView, and its %s is filled with HTML-encoded text by initViews.
     */
    companion object {
        private const val FILE_SELECT_CODE = 200
        private const val PERMISSION_REQUEST_CODE = 203

        // Editor page for the online text; %s is replaced by the current text
        private const val TEXT_INPUT_HTML = "<html><head>\n    <meta charset=\"utf-8\">\n\n            <style>\n                li.ALL, li.FACULTY {font-weight: bold;}\n                li.STUDENT .fr-badge {display: none;}\n                .fr-badge {\n                    color: #000;\n                    background-color: #eee;\n                    padding: 4 8 4 8;\n                    border-radius: 10px;\n                    font-size: 9px;\n                    top: -3px;\n                    position: relative;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn, .fr-popup .fr-command.fr-btn {\n                    background: 0 0 !important;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn.fr-disabled, .fr-popup .fr-command.fr-btn.fr-disabled {\n                    color: #bdbdbd !important;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn.fr-active, .fr-popup .fr-command.fr-btn.fr-active {\n                    color: #1e88e5 !important;\n                    background: 0 0 !important;\n                }\n                \n                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li {\n                }\n                \n                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li:before {\n                    content: none !important;\n                }\n                \n                .fr-checkbox-line {\n                    display: none;\n                }\n                \n                .fr-popup .fr-action-buttons button.fr-command {\n                    color: #0098f7 !important;\n                    background: 0 0 !important;\n                    font-weight: 400 !important;\n                    text-transform: unset !important;\n                }\n            </style>\n                \n            <link href=\"https://cdn.jsdelivr.net/npm/froala-editor@latest/css/froala_editor.pkgd.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n            \n            <!-- Include Tribute.js style. -->\n            <link rel=\"stylesheet\" href=\"https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.css\"/>\n            <!-- Include Tribute.js javascript. -->\n            <script src=\"https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.js\"></script>\n\n            <script type=\"text/javascript\" src=\"https://cdn.jsdelivr.net/npm/froala-editor@latest/js/froala_editor.pkgd.min.js\"></script>\n            <script type=\"text/javascript\" src=\"https://cdnjs.cloudflare.com/ajax/libs/jquery/1.11.0/jquery.min.js\"></script>\n            <script>\n                if(!document.__defineGetter__) {\n                    Object.defineProperty(document, 'cookie', {\n                        get: function(){return ''},\n                        set: function(){return true},\n                    });\n                } else {\n                    document.__defineGetter__(\"cookie\", function() { return '';} );\n                    document.__defineSetter__(\"cookie\", function() {} );\n                }\n                \n                var globalEditor;\n                \n                $(function() {\n                    const toolbarButtons = [\n                        'bold', 'italic', 'underline', 'strikeThrough','undo',\n                        'redo', 'formatUL', 'formatOL', 'insertLink', 'insertImage']\n                    const pluginsEnabled = ['help', 'link', 'lists', 'file', 'video', 'image']\n                    \n                    var tribute = new Tribute({values: [],\n                        menuItemTemplate: function (item) {\n                            return item.original.userName;\n                        },\n                        \n                        selectTemplate: function(item) {\n                            let userId = item.original.userId;\n                            let name = item.original.userName;\n                            let baseUrl = item.original.baseUrl;\n                            let courseId = item.original.courseId;\n                            \n                            return '<span class=\"fr-deletable fr-tribute\"><a href=\"' + baseUrl + 'user/view.php?id=' + userId + '&amp;course=' + courseId + '\" target=\"_blank\" userid=\"' + userId + '\">@' + name + '</a></span>';\n                        },\n                        \n                        lookup: 'userName',\n                        requireLeadingSpace: false\n                    })\n  \n                    globalEditor = new FroalaEditor('textarea', {\n                        theme: 'royal',\n                        toolbarButtons,\n                        pluginsEnabled,\n                        listAdvancedTypes: false,\n                        toolbarSticky: false,\n                        heightMin: 250,\n                        linkEditButtons: ['linkOpen', 'linkEdit', 'linkRemove'],\n                        linkInsertButtons: ['linkBack'],\n                        imageInsertButtons: ['imageByURL'],\n                        imageEditButtons: ['imageRemove', 'imageAlt'],\n                        imageUploadRemoteUrls: false,\n                        videoInsertButtons: ['videoByURL'],\n                        videoEditButtons: ['videoRemove'],\n                        videoResize: false,\n                        videoMove: false,\n                        events: {\n                            contentChanged: function (e) {\n                                let editor = this;\n                        \n                                try { javascript:window.android.onTextChanged(editor.html.get(true)); } catch(err) { }\n                                try { javascript:window.android.onGetWordsCount(getStats(editor.html.get(true)).words); } catch(err) { }\n                            },\n                            \n                            initialized: function() {\n                                let editor = this;\n\n                                tribute.attach(editor.el)\n\n                                editor.events.on('keydown', function(e) {\n                                    if (e.which == FroalaEditor.KEYCODE.ENTER && tribute.isActive) {\n                                        return false;\n                                    }\n                                }, true);\n                            }\n                        },\n                        key: 'YOUR_FROALA_LICENSE_KEY'})\n                });\n                    \n                function getStats(text) {\n                    text = jQuery(text).text();\n                \n                    return {\n                        chars: text.length,\n                        words: (text.match(/[\\w\\u2019\\'-]+/g) || []).length\n                    };\n                }\n            </script>\n        </head><body><textarea id=\"mytextarea\">%s</textarea></body></html>"
    }
}
