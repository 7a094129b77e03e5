/*
 * Screen for writing a new forum discussion or a reply, with an HTML rich-text editor, @-mentions,
 * an optional group choice and file attachments. Intent extras set the mode and ids, and a shared
 * view model keeps state across recreation. On first start it loads site info and mention users in
 * the background, and GroupsObserver turns the discussionResult answer into the group picker and
 * the editor WebView. On save, a script is run in the page, and the editor reaches back through
 * the "android" JavaScript bridge. Only a SUCCESS on postResult returns RESULT_OK and closes the
 * screen.
 */
package com.ixletix.online.campus.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.AuthRetryRequest
import app.analytics.FileDownloader
import app.analytics.PermissionHelper
import app.analytics.SessionStore
import app.analytics.TokenUrlEmitter
import app.analytics.ViewModelActionState
import app.analytics.getFileMetaData
import app.analytics.getPathFromUri
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.CommentEditorJsBridge
import app.campus.listeners.CommentEditorTouchListener
import app.campus.listeners.AddCommentProgressCallback
import app.di.AppComponent
import app.ui.adapter.ContentFileAdapter
import app.ui.adapter.FilterAdapter
import app.ui.adapter.HtmlUtils
import app.messages.MentionUsersMapper
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.AddDiscussionItem
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.GroupItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_content_add_discussion_comment.*
import viewmodel.AddDiscussionViewModel
import viewmodel.BaseViewModel
import viewmodel.ForumMentionsCallback
import viewmodel.RetryOnErrorConsumer

class ContentAddDiscussionCommentActivity : BaseEmptyStateActivity() {
    /**
     * Lateinit, assigned in createViewModel; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAddCommentViewModel: AddDiscussionViewModel

    /**
     * Null until loadEditor runs, so the save button's loadUrl call does nothing until the editor
     * page exists.
     */
    var webView: WebView? = null
    /**
     * Mode from the intent: 0 writes a new discussion with a subject, any other value writes a
     * reply without one.
     */
    var type = 0
    /**
     * Set to true only when a save passes validation, just before the page is asked for its text.
     */
    var isSaving = false

    lateinit var mDataStorageHelper: SessionStore

    private var fileAdapter: ContentFileAdapter? = null

    private var groups: List<GroupItem>? = null
    internal var groupAdapter: FilterAdapter? = null

    /**
     * Attachments picked by the user, appended in onActivityResult and removed by index in
     * onFileRemoved.
     */
    val files = mutableListOf<ContentFileItem>()

    /**
     * -1 stays in place when the extra is missing; the value is later written into each mention
     * entry of the editor page.
     */
    private var courseId: Long = -1
    private var contentId: Long = -1

    private var itemId: String = ""
    var subject: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        if (HtmlUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        mDataStorageHelper = OnlineCampusApplication.appComponent.sessionStoreProvider.get()

        // Extras are read before super.onCreate so these fields are already filled if the base
        // class calls the overridden hooks from there.
        courseId = intent?.getLongExtra(INTENT_COURSE_ID, -1) ?: -1
        contentId = intent?.getLongExtra(INTENT_CONTENT_ID, -1) ?: -1

        type = intent?.getIntExtra(INTENT_TYPE, 0) ?: 0

        itemId = intent?.getStringExtra(INTENT_ITEM_ID) ?: ""

        subject = intent?.getStringExtra(INTENT_SUBJECT) ?: ""

        super.onCreate(savedInstanceState)

        // Cancelled is the default result; only the SUCCESS branch of postResult replaces it with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_content_add_discussion_comment
    }

    override fun initViews() {
        // Both observers are bound to this activity's lifecycle, so after recreation they get the
        // view model's latest state again.
        mAddCommentViewModel.discussionResult.observe(this,  GroupsObserver())

        mAddCommentViewModel.postResult.observe(this) {
            when (it.status) {
                LoadState.LOADING -> {
                    progressBar.visibility = View.VISIBLE
                }

                LoadState.ERROR -> {
                    Toast.makeText(
                        this,
                        it.message ?: "Something went wrong",
                        Toast.LENGTH_SHORT
                    ).show()

                    progressBar.visibility = View.GONE
                }

                LoadState.SUCCESS -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        val type = this.type
        val contentId = this.contentId
        val itemId = this.itemId

        // The view model outlives recreation, so the load below runs only while mode is still -1;
        // copying type into mode makes any later call skip it.
        if (mAddCommentViewModel.mode == -1) {
            mAddCommentViewModel.mode = type

            // The view model's itemId gets contentId and its forumId gets the itemId extra; the
            // two names are crossed.
            mAddCommentViewModel.itemId = contentId
            mAddCommentViewModel.forumId = itemId

            // LOADING is posted first so GroupsObserver shows the progress bar while the request
            // runs.
            mAddCommentViewModel.discussionResult.value = ViewModelActionState(LoadState.LOADING, null, null)

            // A new discussion is created in a forum, a reply goes to an existing discussion
            val discussionId = if (mAddCommentViewModel.mode == 0) "0" else mAddCommentViewModel.forumId
            // Example: with mode 0 and forumId "12", discussionId is "0" and forumId "12"; with
            // mode 1 they swap to "12" and "0".
            val forumId = if (mAddCommentViewModel.mode == 0) mAddCommentViewModel.forumId else "0"

            val restApiHelper = mAddCommentViewModel.restApiHelper

            // Cached site info is flat-mapped into MentionUsersMapper, which receives the two ids
            // chosen above.
            val request = restApiHelper.getSiteInfoCached()
                .flatMap(MentionUsersMapper<Any, Observable<Any>>(restApiHelper, discussionId, forumId))

            // The subscription goes into the view model's disposables, so its lifetime follows the
            // view model rather than this activity. Work runs on the io scheduler, results come
            // back on the main thread, and they go to ForumMentionsCallback or to
            // RetryOnErrorConsumer on error.
            mAddCommentViewModel.disposables.add(
                Observable.create(AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        ForumMentionsCallback(mAddCommentViewModel),
                        RetryOnErrorConsumer(mAddCommentViewModel)
                    )
            )
        }
    }

    override fun setupObservers() {
        // Replies hide the subject row, which matches the save button checking the subject only
        // when type is 0.
        if (type == 0) {
            findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.forum_discussion_add_discussion)
        } else {
            findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.forum_discussion_reply)
            findViewById<LinearLayout>(R.id.subjectLayout).visibility = View.GONE
        }

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.fileRecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        fileAdapter = ContentFileAdapter(this, object : ContentFileAdapter.ContentFileActionListener {
            override fun onFileRemoved(position: Int) {
                // The position comes from the adapter and is used on the activity's list as is,
                // followed by a matching removal notice.
                files.removeAt(position)
                fileAdapter?.notifyItemRemoved(position)
            }

            override fun onFileSelected( fileName: String, path: String) {
                // Only files that are not stored locally are downloaded
                if (path.startsWith("/") == false) {
                    // The session token, or an empty string when there is none, goes with the path
                    // to TokenUrlEmitter on the computation scheduler. The URL it emits is
                    // downloaded on the main thread, and the subscription is held in
                    // subscriptions.
                    subscriptions.add(
                        Observable.create(
                                TokenUrlEmitter<Any>(path, mDataStorageHelper.getToken() ?: "")
                            )
                            .subscribeOn( Schedulers.computation())
                            .observeOn( AndroidSchedulers.mainThread())
                            .subscribe(Consumer { url ->
                                    FileDownloader.instance.downloadFile(this@ContentAddDiscussionCommentActivity, url, fileName)
                                })
                    )
                }
            }
        }, true)

        findViewById<RecyclerView>(R.id.fileRecyclerView).adapter = fileAdapter
        fileAdapter?.setFiles(files)

        findViewById<LinearLayout>(R.id.addFileLayout).setOnClickListener {
            // When this returns false, nothing opens now; a grant that comes back under
            // REQUEST_STORAGE_PERMISSION opens the picker from onRequestPermissionsResult.
            if (!PermissionHelper.checkPermissions(this, PermissionHelper.PermissionType.FILES, REQUEST_STORAGE_PERMISSION)) {
                return@setOnClickListener
            }

            openFilePicker()
        }

        findViewById<MaterialButton>(R.id.saveButton).setOnClickListener {
            hideKeyboard(null)

            if (type == 0) {
                // Trimmed, so a subject made only of spaces counts as empty and blocks the save.
                val subject = findViewById<AppCompatEditText>(R.id.subjectEditText).text?.trim()

                if (subject == null || subject.isEmpty()) {
                    Toast.makeText(this, "Empty subject", Toast.LENGTH_SHORT).show()

                    return@setOnClickListener
                }
            }

            // The flag is set before the script runs, so it already holds when the page answers
            // through the bridge.
            isSaving = true

            // Runs a getter script in the editor page; the text comes back asynchronously, not as
            // a result of this call.
            webView?.loadUrl(CampusContentUtils.OverlayTemplates.textGetterScript)
        }

        progressBar.visibility = View.GONE
    }

    override fun createViewModel(): BaseViewModel {
        mAddCommentViewModel = ViewModelProvider(this).get(AddDiscussionViewModel::class.java)

        return mAddCommentViewModel
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Starting from isNotEmpty makes an empty result array, as from an interrupted
            // request, count as denied; any single denial also clears it.
            var granted = grantResults.isNotEmpty()

            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false

                    break
                }
            }

            if (granted) {
                openFilePicker()
            }
        }
    }

    fun openFilePicker() {
        val intent = Intent()

        // Any MIME type is allowed, only content on the device is offered (EXTRA_LOCAL_ONLY), and
        // the chooser lets the user pick the app.
        intent.type = "*/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)

        startActivityForResult(Intent.createChooser(intent,"select a file"), SELECT_FILE_REQUEST_CODE )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this screen's picker request code, an OK result, and a non-null intent and URI add
        // a file.
        if (requestCode == SELECT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let {
                val path = getPathFromUri(this, it)
                val fileInfo = getFileMetaData( this, it)

                // The timestamp is in whole seconds: 12345678 ms becomes 12345.
                val contentItem = ContentFileItem(fileInfo.displayName, fileInfo.fileLength.toLong(), path, System.currentTimeMillis() / 1000, fileInfo.mimeType, it)

                files.add(contentItem)

                fileAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun escapeJsString(value: Any?): String {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled. Each
        // '<' becomes \x3C so a value cannot write "</script>" and end the inline script block it
        // is placed in.
        return value.toString().replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C")
    }

    private fun loadEditor() {
        // The only %s in the template is the textarea body, so the editor always starts empty.
        var template = String.format(EDITOR_TEMPLATE, "")

        // Fills the mention list of the Tribute initializer in the editor page
        if (mAddCommentViewModel.mentions.isNotEmpty()) {
            val builder = StringBuilder("new Tribute({values: [")

            // Each mention becomes a JS object literal with the four fields the page's
            // selectTemplate reads. Example with two entries: "new Tribute({values: [{ 'userId':
            // '5', ... 'courseId': '7' }, { ... }],".
            for ((index, entry) in mAddCommentViewModel.mentions.withIndex()) {
                builder.append("{ 'userId': '${escapeJsString(entry.id)}', ")

                builder.append("'userName': '${escapeJsString(entry.name)}', ")

                builder.append("'baseUrl': '${CampusContentUtils.getBaseUrl()}', ")

                builder.append("'courseId': '${courseId}' }")

                // A comma goes between entries only, so the last entry has no trailing comma.
                if (index < (mAddCommentViewModel.mentions.size - 1)) {
                    builder.append(", ")
                }
            }

            builder.append("],")

            template = template.replace("new Tribute({values: [],", builder.toString())
        }

        webView = Utils.createWebView(this, template, progressCallback = AddCommentProgressCallback(this))
        webView?.settings?.useWideViewPort = false
        // Registered as "android", the name the page calls as window.android from its
        // contentChanged handler to pass the HTML and the word count.
        webView?.addJavascriptInterface(CommentEditorJsBridge(this), "android")
        // The WebView is made focusable so the editor can receive typing.
        webView?.isFocusable = true
        webView?.isFocusableInTouchMode = true
        webView?.setOnTouchListener(CommentEditorTouchListener(this))

        findViewById<FrameLayout>(R.id.webViewContainer).addView(webView)
    }

    /**
     * Opens a dialog that lists groupAdapter's names; a tap goes to GroupPickerListener.
     */
    private inner class GroupPickerClickListener(val observer: Observer<*>) : View.OnClickListener {
        override fun onClick(p0: View?) {
            MaterialAlertDialogBuilder(this@ContentAddDiscussionCommentActivity)
                .setAdapter(groupAdapter, GroupPickerListener(observer))
                .show()
        }
    }

    private inner class GroupPickerListener(val observer: Observer<*>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // which is the tapped row's index, which lines up with groups because the adapter was
            // built from groups in the same order.
            updateGroupLabel(which)
        }
    }

    internal fun updateGroupLabel(index: Int) {
        // The index is kept in the view model so GroupsObserver can restore the same choice after
        // recreation.
        mAddCommentViewModel.groupIndex = index

        // The label falls back to an empty string when groups or the chosen group's name is null.
        findViewById<AppCompatTextView>(R.id.groupTextView).text = groups?.get(index)?.name ?: ""
    }

    private inner class GroupsObserver : Observer<ViewModelActionState<*>> {
        override fun onChanged(state: ViewModelActionState<*>) {
            when (state.status) {
                LoadState.LOADING -> {
                    progressBar.visibility = View.VISIBLE
                }

                LoadState.ERROR -> {
                    progressBar.visibility = View.GONE
                }

                LoadState.SUCCESS -> {
                    // A null payload gives null groups and takes the no-groups path.
                    val item = state.data as AddDiscussionItem?

                    groups = item?.groups

                    // Both branches load the editor; only the group branch also shows the group
                    // row.
                    if (groups.isNullOrEmpty()) {
                        loadEditor()

                        progressBar.visibility = View.GONE
                    } else {
                        // Names are copied in group order, so dialog row N stands for groups[N].
                        val list = mutableListOf<String?>()

                        groups?.let {
                            for (group in it) {
                                list.add(group.name)
                            }
                        }

                        groupAdapter = FilterAdapter(this@ContentAddDiscussionCommentActivity, list.toTypedArray())
                        // The observer itself is handed to the click listener.
                        findViewById<LinearLayout>(R.id.groupLayout).setOnClickListener(GroupPickerClickListener(this))
                        findViewById<LinearLayout>(R.id.groupLayout).visibility = View.VISIBLE

                        // Restores the index stored in the view model, so the label matches a
                        // choice made before recreation.
                        updateGroupLabel(mAddCommentViewModel.groupIndex)

                        loadEditor()

                        progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The extra keys are private, so callers build the intent through createIntent.
         */
        private const val INTENT_COURSE_ID = "INTENT_COURSE_ID"
        private const val INTENT_CONTENT_ID = "INTENT_CONTENT_ID"
        private const val INTENT_ITEM_ID = "INTENT_ITEM_ID"
        private const val INTENT_TYPE = "INTENT_TYPE"
        private const val INTENT_SUBJECT = "INTENT_SUBJECT"

        /**
         * Request codes that tell the picker result and the permission result apart from other
         * requests.
         */
        private const val SELECT_FILE_REQUEST_CODE = 200
        private const val REQUEST_STORAGE_PERMISSION = 203

        /**
         * Editor page: a textarea filled through %s, a rich-text editor and a Tribute mention menu
         * loaded from a CDN, and document.cookie replaced so reads give '' and writes are ignored.
         * On each change the page sends the HTML and a word count to window.android, and both
         * calls are wrapped in try so a missing bridge method is ignored. Enter is swallowed while
         * the mention menu is open, so it picks a name instead of adding a line. getStats counts
         * runs of word characters, apostrophes and hyphens.
         */
        private const val EDITOR_TEMPLATE = "<html><head>\n    <meta charset=\"utf-8\">\n\n            <style>\n                li.ALL, li.FACULTY {font-weight: bold;}\n                li.STUDENT .fr-badge {display: none;}\n                .fr-badge {\n                    color: #000;\n                    background-color: #eee;\n                    padding: 4 8 4 8;\n                    border-radius: 10px;\n                    font-size: 9px;\n                    top: -3px;\n                    position: relative;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn, .fr-popup .fr-command.fr-btn {\n                    background: 0 0 !important;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn.fr-disabled, .fr-popup .fr-command.fr-btn.fr-disabled {\n                    color: #bdbdbd !important;\n                }\n                \n                .fr-toolbar .fr-command.fr-btn.fr-active, .fr-popup .fr-command.fr-btn.fr-active {\n                    color: #1e88e5 !important;\n                    background: 0 0 !important;\n                }\n                \n                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li {\n                }\n                \n                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li:before {\n                    content: none !important;\n                }\n                \n                .fr-checkbox-line {\n                    display: none;\n                }\n                \n                .fr-popup .fr-action-buttons button.fr-command {\n                    color: #0098f7 !important;\n                    background: 0 0 !important;\n                    font-weight: 400 !important;\n                    text-transform: unset !important;\n                }\n            </style>\n                \n            <link href=\"https://cdn.jsdelivr.net/npm/froala-editor@latest/css/froala_editor.pkgd.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n            \n            <!-- Include Tribute.js style. -->\n            <link rel=\"stylesheet\" href=\"https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.css\"/>\n            <!-- Include Tribute.js javascript. -->\n            <script src=\"https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.js\"></script>\n\n            <script type=\"text/javascript\" src=\"https://cdn.jsdelivr.net/npm/froala-editor@latest/js/froala_editor.pkgd.min.js\"></script>\n            <script type=\"text/javascript\" src=\"https://cdnjs.cloudflare.com/ajax/libs/jquery/1.11.0/jquery.min.js\"></script>\n            <script>\n                if(!document.__defineGetter__) {\n                    Object.defineProperty(document, 'cookie', {\n                        get: function(){return ''},\n                        set: function(){return true},\n                    });\n                } else {\n                    document.__defineGetter__(\"cookie\", function() { return '';} );\n                    document.__defineSetter__(\"cookie\", function() {} );\n                }\n                \n                var globalEditor;\n                \n                $(function() {\n                    const toolbarButtons = [\n                        'bold', 'italic', 'underline', 'strikeThrough','undo',\n                        'redo', 'formatUL', 'formatOL', 'insertLink', 'insertImage']\n                    const pluginsEnabled = ['help', 'link', 'lists', 'file', 'video', 'image']\n                    \n                    var tribute = new Tribute({values: [],\n                        menuItemTemplate: function (item) {\n                            return item.original.userName;\n                        },\n                        \n                        selectTemplate: function(item) {\n                            let userId = item.original.userId;\n                            let name = item.original.userName;\n                            let baseUrl = item.original.baseUrl;\n                            let courseId = item.original.courseId;\n                            \n                            return '<span class=\"fr-deletable fr-tribute\"><a href=\"' + baseUrl + 'user/view.php?id=' + userId + '&amp;course=' + courseId + '\" target=\"_blank\" userid=\"' + userId + '\">@' + name + '</a></span>';\n                        },\n                        \n                        lookup: 'userName',\n                        requireLeadingSpace: false\n                    })\n  \n                    globalEditor = new FroalaEditor('textarea', {\n                        theme: 'royal',\n                        toolbarButtons,\n                        pluginsEnabled,\n                        listAdvancedTypes: false,\n                        toolbarSticky: false,\n                        heightMin: 250,\n                        linkEditButtons: ['linkOpen', 'linkEdit', 'linkRemove'],\n                        linkInsertButtons: ['linkBack'],\n                        imageInsertButtons: ['imageByURL'],\n                        imageEditButtons: ['imageRemove', 'imageAlt'],\n                        imageUploadRemoteUrls: false,\n                        videoInsertButtons: ['videoByURL'],\n                        videoEditButtons: ['videoRemove'],\n                        videoResize: false,\n                        videoMove: false,\n                        events: {\n                            contentChanged: function (e) {\n                                let editor = this;\n                        \n                                try { javascript:window.android.onTextChanged(editor.html.get(true)); } catch(err) { }\n                                try { javascript:window.android.onGetWordsCount(getStats(editor.html.get(true)).words); } catch(err) { }\n                            },\n                            \n                            initialized: function() {\n                                let editor = this;\n\n                                tribute.attach(editor.el)\n\n                                editor.events.on('keydown', function(e) {\n                                    if (e.which == FroalaEditor.KEYCODE.ENTER && tribute.isActive) {\n                                        return false;\n                                    }\n                                }, true);\n                            }\n                        },\n                        key: 'YOUR_FROALA_LICENSE_KEY'})\n                });\n                    \n                function getStats(text) {\n                    text = jQuery(text).text();\n                \n                    return {\n                        chars: text.length,\n                        words: (text.match(/[\\w\\u2019\\'-]+/g) || []).length\n                    };\n                }\n            </script>\n        </head><body><textarea id=\"mytextarea\">%s</textarea></body></html>"

        /**
         * type 0 opens the new-discussion mode and any other value the reply mode; subject
         * defaults to an empty string.
         */
        fun createIntent(context: Context, courseId: Long, contentId: Long, itemId: String, type: Int, subject: String = ""): Intent {
            // The analytics event is logged each time an intent is built, whether or not the
            // activity is started.
            AnalyticsTracker.firebaseAnalytics.logEvent("forum_common_create_discussion_view_open", AnalyticsTracker.createItemBundle())

            return Intent(context, ContentAddDiscussionCommentActivity::class.java).putExtra(INTENT_COURSE_ID, courseId)
                .putExtra(INTENT_CONTENT_ID, contentId).putExtra(INTENT_ITEM_ID, itemId).putExtra(INTENT_TYPE, type).putExtra(
                    INTENT_SUBJECT, subject)
    }
    }
}
