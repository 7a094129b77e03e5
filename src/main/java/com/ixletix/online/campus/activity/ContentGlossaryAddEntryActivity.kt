/*
 * Screen for adding a glossary entry: a WebView-hosted rich-text editor for the body, a list of
 * attached files, and switches for the auto-linking options. setupObservers builds the editor once
 * and wires the file list, buttons and switches. initViews reacts to viewModel.addEntryState and
 * finishes with RESULT_OK on SUCCESS; until then the result stays RESULT_CANCELED. The page
 * reports back through the JavaScript interface named android, and Save runs a script in the page
 * instead of reading the text itself. selectedFiles is the shared list: the picker result appends
 * to it, the adapter shows it and removes from it, and updateButtonVisibility checks it against
 * maxFilesCount.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.GlossaryAddEntryJsBridge
import app.campus.listeners.GlossaryEditorProgressCallback
import app.campus.listeners.GlossaryTouchListener
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.di.AppComponent
import app.analytics.AnalyticsTracker
import app.analytics.FileDownloader
import app.analytics.PermissionHelper
import app.analytics.SessionStore
import com.ixletix.online.campus.utils.Status
import app.analytics.TokenUrlEmitter
import app.analytics.getFileMetaData
import app.analytics.getPathFromUri
import app.ui.adapter.ContentFileAdapter
import app.ui.adapter.HtmlUtils
import viewmodel.BaseViewModel
import viewmodel.GlossaryViewModel

class ContentGlossaryAddEntryActivity : BaseEmptyStateActivity() {

    /**
     * Set at the start of onCreate from the app component. Here it supplies the token that
     * onFileSelected needs to resolve server-side file paths.
     */
    lateinit var dataStorageHelper: SessionStore

    override fun getLayoutResId(): Int {
        return R.layout.activity_content_glossary_add_entry
    }

    /**
     * Stays null until setupObservers creates the editor, and the null check there keeps a second
     * run from building and adding another WebView.
     */
    var webView: WebView? = null
    private var title: String? = null
    var fileAdapter: ContentFileAdapter? = null
    /**
     * The order must match the adapter's rows, because onFileRemoved uses the adapter's index
     * directly on this list.
     */
    val selectedFiles = mutableListOf<ContentFileItem>()
    /**
     * While this is false, updateButtonVisibility hides Save whatever the concept text holds.
     */
    var conceptFieldEnabled = false

    /**
     * Is -1 when the launching intent carries no id, which includes a null glossaryId passed to
     * createIntent.
     */
    var glossaryId: Long = -1L

    lateinit var viewModel: GlossaryViewModel

    /**
     * The extras are read before super.onCreate, so any override the base class calls during its
     * own onCreate already sees title and glossaryId. The result is preset to RESULT_CANCELED so
     * that backing out reports a cancel; only the SUCCESS branch in initViews switches it to
     * RESULT_OK.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        dataStorageHelper = OnlineCampusApplication.appComponent.dataStorageHelper.get()
        glossaryId = intent?.getLongExtra(INTENT_GLOSSARY_ID, -1L) ?: -1L
        title = intent?.getStringExtra(INTENT_TITLE)

        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
    }

    override fun setupObservers() {
        val displayTitle = title
        // The title may carry HTML markup, so it is rendered through HtmlUtils.fromHtml. With no
        // title, the toolbar falls back to the generic add-entry string.
        if (displayTitle != null) {
            findViewById<MaterialToolbar>(R.id.topAppBar).title = HtmlUtils.fromHtml(displayTitle)
        } else {
            findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.glossary_add_entry)
        }
        setSupportActionBar(findViewById(R.id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Initialize WebView and Froala Editor
        if (webView == null) {
            val uniqueId = ""
            // The page loads the editor, the mention library and jQuery from CDNs. It makes
            // document.cookie reads yield nothing and drops writes. On each content change it
            // pushes the editor HTML and a word count to window.android. getStats strips tags
            // through jQuery and counts runs of word characters, apostrophes and hyphens, so
            // "don't stop-now" counts as 2 words. A picked mention becomes a profile link built
            // from the item's baseUrl, userId and courseId. Enter is swallowed while the mention
            // menu is open, so the editor doesn't also act on that keystroke.
            webView = Utils.instance.createWebView(
                this,
                """<html><head>
    <meta charset="utf-8">

            <style>
                li.ALL, li.FACULTY {font-weight: bold;}
                li.STUDENT .fr-badge {display: none;}
                .fr-badge {
                    color: #000;
                    background-color: #eee;
                    padding: 4 8 4 8;
                    border-radius: 10px;
                    font-size: 9px;
                    top: -3px;
                    position: relative;
                }
                
                .fr-toolbar .fr-command.fr-btn, .fr-popup .fr-command.fr-btn {
                    background: 0 0 !important;
                }
                
                .fr-toolbar .fr-command.fr-btn.fr-disabled, .fr-popup .fr-command.fr-btn.fr-disabled {
                    color: #bdbdbd !important;
                }
                
                .fr-toolbar .fr-command.fr-btn.fr-active, .fr-popup .fr-command.fr-btn.fr-active {
                    color: #1e88e5 !important;
                    background: 0 0 !important;
                }
                
                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li {
                }
                
                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li:before {
                    content: none !important;
                }
                
                .fr-checkbox-line {
                    display: none;
                }
                
                .fr-popup .fr-action-buttons button.fr-command {
                    color: #0098f7 !important;
                    background: 0 0 !important;
                    font-weight: 400 !important;
                    text-transform: unset !important;
                }
            </style>
                
            <link href="https://cdn.jsdelivr.net/npm/froala-editor@latest/css/froala_editor.pkgd.min.css" rel="stylesheet" type="text/css" />
            
            <!-- Include Tribute.js style. -->
            <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.css"/>
            <!-- Include Tribute.js javascript. -->
            <script src="https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.js"></script>

            <script type="text/javascript" src="https://cdn.jsdelivr.net/npm/froala-editor@latest/js/froala_editor.pkgd.min.js"></script>
            <script type="text/javascript" src="https://cdnjs.cloudflare.com/ajax/libs/jquery/1.11.0/jquery.min.js"></script>
            <script>
                if(!document.__defineGetter__) {
                    Object.defineProperty(document, 'cookie', {
                        get: function(){return ''},
                        set: function(){return true},
                    });
                } else {
                    document.__defineGetter__("cookie", function() { return '';} );
                    document.__defineSetter__("cookie", function() {} );
                }
                
                var globalEditor;
                
                $(function() {
                    const toolbarButtons = [
                        'bold', 'italic', 'underline', 'strikeThrough','undo',
                        'redo', 'formatUL', 'formatOL', 'insertLink', 'insertImage']
                    const pluginsEnabled = ['help', 'link', 'lists', 'file', 'video', 'image']
                    
                    var tribute = new Tribute({values: [],
                        menuItemTemplate: function (item) {
                            return item.original.userName;
                        },
                        
                        selectTemplate: function(item) {
                            let userId = item.original.userId;
                            let name = item.original.userName;
                            let baseUrl = item.original.baseUrl;
                            let courseId = item.original.courseId;
                            
                            return '<span class="fr-deletable fr-tribute"><a href="' + baseUrl + 'user/view.php?id=' + userId + '&amp;course=' + courseId + '" target="_blank" userid="' + userId + '">@' + name + '</a></span>';
                        },
                        
                        lookup: 'userName',
                        requireLeadingSpace: false
                    })
  
                    globalEditor = new FroalaEditor('textarea', {
                        theme: 'royal',
                        toolbarButtons,
                        pluginsEnabled,
                        listAdvancedTypes: false,
                        toolbarSticky: false,
                        heightMin: 250,
                        linkEditButtons: ['linkOpen', 'linkEdit', 'linkRemove'],
                        linkInsertButtons: ['linkBack'],
                        imageInsertButtons: ['imageByURL'],
                        imageEditButtons: ['imageRemove', 'imageAlt'],
                        imageUploadRemoteUrls: false,
                        videoInsertButtons: ['videoByURL'],
                        videoEditButtons: ['videoRemove'],
                        videoResize: false,
                        videoMove: false,
                        events: {
                            contentChanged: function (e) {
                                let editor = this;
                        
                                try { javascript:window.android.onTextChanged(editor.html.get(true)); } catch(err) { }
                                try { javascript:window.android.onGetWordsCount(getStats(editor.html.get(true)).words); } catch(err) { }
                            },
                            
                            initialized: function() {
                                let editor = this;

                                tribute.attach(editor.el)

                                editor.events.on('keydown', function(e) {
                                    if (e.which == FroalaEditor.KEYCODE.ENTER && tribute.isActive) {
                                        return false;
                                    }
                                }, true);
                            }
                        },
                        key: 'FROALA_LICENSE_KEY'})
                });
                    
                function getStats(text) {
                    text = jQuery(text).text();
                
                    return {
                        chars: text.length,
                        words: (text.match(/[\w\u2019\'-]+/g) || []).length
                    };
                }
            </script>
        </head><body><textarea id="mytextarea">%s</textarea></body></html>""".format(uniqueId),
                callback = GlossaryEditorProgressCallback(this),
            )

            // Disable viewport scaling
            webView?.settings?.useWideViewPort = false
            // The name android must match the window.android used by the page script. Without it,
            // the try blocks swallow the failed calls and no text or word count reaches the
            // activity.
            webView?.addJavascriptInterface(GlossaryAddEntryJsBridge(this), "android")
            webView?.setOnTouchListener(GlossaryTouchListener(this))
            // Both focus flags let the WebView take focus when touched, which the editor needs in
            // order to receive typed input.
            webView?.isFocusable = true
            webView?.isFocusableInTouchMode = true

            // Add WebView to the container
            findViewById<FrameLayout>(R.id.webViewContainer).addView(webView)
        }

        findViewById<RecyclerView>(R.id.fileRecyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        fileAdapter = ContentFileAdapter(this, object: ContentFileAdapter.ContentFileActionListener {
            override fun onFileSelected(fileName: String, path: String) {
                // Paths starting with / are local files and nothing happens for them. Any other
                // path is passed with the session token to TokenUrlEmitter on a computation
                // thread, and the emitted string is downloaded under fileName on the main thread.
                if (!path.startsWith("/")) {
                    subscriptions.add(
                        Observable.create(TokenUrlEmitter<Any>(path, dataStorageHelper.getToken() ?: ""))
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<String> { fileUrl ->
                                FileDownloader.downloadFile(
                                    this@ContentGlossaryAddEntryActivity,
                                    fileUrl,
                                    fileName
                                )
                            }
                            )
                    )
                }

            }

            override fun onFileRemoved(index: Int) {
                // The adapter's index is applied directly to selectedFiles, so both must hold the
                // same items in the same order. notifyItemRemoved updates only that row.
                // updateButtonVisibility brings the add button back once the count drops below
                // maxFilesCount.
                selectedFiles.removeAt(index)
                fileAdapter?.notifyItemRemoved(index)
                updateButtonVisibility()
            }
        }, true)
        findViewById<RecyclerView>(R.id.fileRecyclerView).adapter = fileAdapter

        findViewById<MaterialButton>(R.id.addFileButton).setOnClickListener {
            openFilePicker()
        }

        // Save only logs the event and runs CampusContentUtils.OverlayTemplates.textGetterScript
        // in the editor page. This listener sends nothing to viewModel itself.
        findViewById<MaterialButton>(R.id.saveButton).setOnClickListener {
            AnalyticsTracker.firebaseAnalytics.logEvent("glossary_save_pressed", AnalyticsTracker.createItemBundle())
            webView?.loadUrl(CampusContentUtils.OverlayTemplates.textGetterScript)
        }

        // Turning auto-linking off hides its options and unchecks caseSensitive and wholeWords.
        // This keeps options the user can no longer see from staying on.
        findViewById<SwitchMaterial>(R.id.autoLinking).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(R.id.containerLayout).visibility = if (isChecked) {
                View.VISIBLE
            } else {
                View.GONE
            }

            if (isChecked) {
                findViewById<LinearLayout>(R.id.containerLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.containerLayout).visibility = View.GONE
                findViewById<SwitchMaterial>(R.id.caseSensitive).isChecked = false
                findViewById<SwitchMaterial>(R.id.wholeWords).isChecked = false
            }
        }

        // Each help button opens a one-off dialog whose OK listener does nothing. The AlertDialog
        // button dismisses the dialog by itself.
        findViewById<AppCompatImageButton>(R.id.autoLinkingHelp).setOnClickListener {
            AlertDialog.Builder(this)
                .setPositiveButton(R.string.dialog_ok, AutoLinkingHelpDismissListener)
                .setMessage(R.string.glossary_auto_linking_help)
                .show()
        }

        findViewById<AppCompatImageButton>(R.id.caseSensitiveHelp).setOnClickListener {
            AlertDialog.Builder(this)
                .setPositiveButton(R.string.dialog_ok, CaseSensitiveHelpDismissListener)
                .setMessage(R.string.glossary_case_sensitive_help)
                .show()
        }

        findViewById<AppCompatImageButton>(R.id.wholeWordsHelp).setOnClickListener {
            AlertDialog.Builder(this)
                .setPositiveButton(R.string.dialog_ok, WholeWordsHelpDismissListener)
                .setMessage(R.string.glossary_whole_words_help)
                .show()
        }

        findViewById<AppCompatTextView>(R.id.maxFilesCountTextView).text = maxFilesCount.toString()

        // A maxFileSize of -1 means no limit and hides the size row. With the current 5 GiB value,
        // the row is shown as formatted by formatFileSize.
        if (maxFileSize != -1L) {
            findViewById<AppCompatTextView>(R.id.maxFileSizeTextView).text =
                Utils.instance.formatFileSize(maxFileSize)
            findViewById<LinearLayout>(R.id.maxFileSizeLayout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.maxFileSizeLayout).visibility = View.GONE
        }

        findViewById<AppCompatTextView>(R.id.fileTypesTextView).setText(R.string.assign_all_file_types)

        // The progress overlay starts hidden, and initViews shows it again only while
        // addEntryState is LOADING.
        findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
    }

    override fun createViewModel(): BaseViewModel {
        // The instance is stored in the lateinit viewModel before it is returned. initViews reads
        // that field, so it depends on this method having run first; otherwise the access throws
        // UninitializedPropertyAccessException.
        val vm = ViewModelProvider(this).get(GlossaryViewModel::class.java)
        viewModel = vm
        return viewModel
    }

    @SuppressLint("DefaultLocale")
    override fun initViews() {
        // While saving, the progress overlay replaces Save so it can't be pressed again. ERROR
        // brings Save back for a retry. SUCCESS returns RESULT_OK to the caller and closes the
        // screen. Other statuses leave the views unchanged.
        viewModel.addEntryState.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    findViewById<MaterialButton>(R.id.saveButton).visibility = View.GONE
                }
                Status.ERROR -> {
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.saveButton).visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
        }
    }

    /**
     * This runs after each file the picker adds and each file the adapter removes. With
     * maxFilesCount at 99, the add button hides when the 99th file is added and reappears after
     * one is removed; a limit of -1 never hides it. Save needs conceptFieldEnabled and concept
     * text that isn't blank, so whitespace alone keeps Save hidden.
     */
    fun updateButtonVisibility() {
        // Show/hide the add file button based on maxFilesCount
        if (maxFilesCount != -1 && selectedFiles.size >= maxFilesCount) {
            findViewById<MaterialButton>(R.id.addFileButton).visibility =
                View.GONE // Hide the button if max files reached
        } else {
            findViewById<MaterialButton>(R.id.addFileButton).visibility =
                View.VISIBLE // Show the button otherwise
        }

        // Save is shown only when the concept field has non-blank text
        if (conceptFieldEnabled) {
            val text = findViewById<TextInputEditText>(R.id.conceptLayout).text
            if (!text.isNullOrBlank() && text.isNotEmpty()) {
                findViewById<MaterialButton>(R.id.saveButton).visibility = View.VISIBLE
            } else {
                findViewById<MaterialButton>(R.id.saveButton).visibility = View.GONE
            }
        } else {
            findViewById<MaterialButton>(R.id.saveButton).visibility = View.GONE
        }
    }

    // File picker
    fun openFilePicker() {
        // If checkPermissions returns false, the flow stops here. onRequestPermissionsResult,
        // keyed on the same REQUEST_FILE_PERMISSION, calls this method again once every permission
        // is granted.
        if (!PermissionHelper.checkPermissions(this, PermissionHelper.PermissionType.FILES, REQUEST_FILE_PERMISSION)) {
            return
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"  // Allow selecting any file type
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
        // The chosen file comes back in onActivityResult under FILE_SELECT_CODE.
        startActivityForResult(
            Intent.createChooser(intent, "select a file"),
            FILE_SELECT_CODE
        )
    }

    // Handle file selection and max size check
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, a cancelled picker, or a result without a Uri are ignored.
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
            data?.data?.let { uri ->
                val filePath = getPathFromUri(this, uri)
                // The path and the metadata are both read from the same content Uri, and that Uri
                // is also kept in the file item.
                val metaData = getFileMetaData(this, uri)
                // Check if the file exceeds the maxFileSize
                if (metaData.fileLength > maxFileSize) {
                    // Files longer than maxFileSize are rejected with a toast and never added. The
                    // toast shows the limit in KB, or in bytes when it is under 1 KB. The current
                    // 5368709120 bytes gives 5242880 KB, while a 500-byte limit would give 0 KB
                    // and print "500 B".
                    val sizeInKb = maxFileSize / 1024
                    Toast.makeText(
                        this,
                        getString(R.string.assign_max_file_size_toast, if (sizeInKb == 0L) {
                            "$maxFileSize B"
                        } else {
                            "$sizeInKb KB"
                        }),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                // The timestamp is in whole seconds, taken from milliseconds divided by 1000.
                val fileItem = ContentFileItem(metaData.displayName, metaData.fileLength.toLong(), filePath, System.currentTimeMillis() / 1000, metaData.mimeType, uri)

                // The whole list is handed to the adapter again, instead of notifying a single
                // insertion.
                selectedFiles.add(fileItem)
                fileAdapter?.setFiles(selectedFiles)
                updateButtonVisibility()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults counts as denied, so the picker is reopened only when every
        // requested permission was granted.
        if (requestCode == REQUEST_FILE_PERMISSION) {
            val permissionsGranted =
                grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (permissionsGranted) {
                openFilePicker()
            }
        }
    }

    companion object {
        /**
         * These extra keys are shared by createIntent, which writes them, and onCreate, which
         * reads them.
         */
        const val INTENT_GLOSSARY_ID = "INTENT_GLOSSARY_ID"
        const val INTENT_TITLE = "INTENT_TITLE"
        const val placeholderCount = 0

        /**
         * Results are matched on these codes, so they must stay distinct from each other and from
         * any other request code this activity uses.
         */
        private const val FILE_SELECT_CODE = 200
        private const val REQUEST_FILE_PERMISSION = 203

        /**
         * The open event is logged each time an intent is built, even if the caller never starts
         * it.
         */
        fun createIntent(context: Context, glossaryId: Long?, title: String?): Intent {
            AnalyticsTracker.firebaseAnalytics.logEvent("glossary_create_view_open", AnalyticsTracker.createItemBundle())
            return Intent(context, ContentGlossaryAddEntryActivity::class.java)
                .putExtra(INTENT_GLOSSARY_ID, glossaryId)
                .putExtra(INTENT_TITLE, title)
        }

        // Set limits here. Use -1 to allow unlimited files.
        const val maxFilesCount = 99 // -1 means no limit
        /**
         * 5 × 1024³ = 5368709120 bytes, or 5 GiB, compared in bytes against metaData.fileLength.
         */
        const val maxFileSize = 5L * 1024L * 1024L * 1024L // -1 means no limit
    }
}
