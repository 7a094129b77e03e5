/*
 * Shows one forum discussion: the opening post with its author, dates, flags, message, avatar and
 * attachments, then its list of replies, plus an optional breadcrumb list of category names.
 * Launch parameters arrive as intent extras built by createIntent and are copied into fields in
 * onCreate. Each onResume gives forumId and discussionId to the view model, marks both LiveData
 * streams as loading and starts a ForumPostsLoader, whose results reach the view model through
 * DiscussionLoadCallback or DashboardErrorCallback. setupObservers renders what those streams
 * emit: discussionLiveData fills the opening post and discussionsLiveData fills the reply list.
 * Going back up the screen stack uses an EXTRA_EXIT_COUNT result: a screen that receives a
 * positive count finishes and passes the count on, reduced by one.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils

import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.DiscussionFileListener
import app.campus.listeners.DiscussionMenuClickListener
import app.campus.listeners.DiscussionReplyCallback
import app.campus.listeners.DiscussionReplyClickListener
import app.campus.listeners.PicassoRequestHelper
import app.campus.listeners.ProfileOpenClickListener

import app.ui.adapter.CategoryAdapter
import app.ui.adapter.ContentFileAdapter
import app.ui.adapter.ForumPostAdapter
import adapter.fromHtml
import adapter.stripHtml

import app.analytics.SessionStore
import app.analytics.ViewModelActionState

import app.content2.ForumDataCache
import app.content2.ForumPostsLoader

import viewmodel.BaseViewModel
import viewmodel.ContentDiscussion2ViewModel
import viewmodel.DashboardErrorCallback
import viewmodel.DiscussionLoadCallback

import java.util.ArrayList
import java.util.HashMap

import javax.inject.Inject

/**
 * Fills in the hooks of BaseEmptyStateActivity (layout id, view model creation, initViews,
 * setupObservers, getCachedView) and adds its own work in onCreate and onResume; the state these
 * share is the ID fields, the two lazily created adapters and mViewModel.
 */
class ContentDiscussion2Activity : BaseEmptyStateActivity() {

    /**
     * The injected fields are lateinit and usable only after the inject call at the top of
     * onCreate; reading one earlier throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var mPicasso: Picasso
    @Inject lateinit var mDataStorageHelper: SessionStore
    @Inject lateinit var mContentForum2Repository: ForumDataCache

    /**
     * Set only as a side effect of createViewModel; setupObservers, onResume and getViewModel all
     * read it, so each depends on createViewModel having run first.
     */
    private lateinit var mViewModel: ContentDiscussion2ViewModel

    /**
     * Breadcrumb labels from INTENT_CATEGORY_LIST. It is null when the extra is absent, and
     * initViews treats null like an empty list. Tapping entry i closes this screen and reports
     * size - i - 1 further screens to close.
     */
    var categoryList: List<String>? = null

    /**
     * Both adapters are created on the first emission that needs them and are reused afterwards,
     * so later emissions only swap their data.
     */
    private var replyAdapter: ForumPostAdapter? = null
    private var attachmentAdapter: ContentFileAdapter? = null

    /**
     * Registered in onCreate because the Activity Result API rejects registration once the
     * activity has reached STARTED; its callback relays EXTRA_EXIT_COUNT down the stack.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Memo of findViewById results keyed by view id; getCachedView allocates it on first use.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutResId(): Int = R.layout.activity_content_discussion2

    /**
     * ViewModelProvider scopes the instance to this activity, so after a configuration change the
     * same view model and its LiveData values come back.
     */
    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this).get(ContentDiscussion2ViewModel::class.java)
        return mViewModel
    }

    /**
     * -1L marks an extra that was not supplied; in the discussion observer, forumId == -1L hides
     * the overflow menu.
     */
    var courseId: Long = -1L
    var contentId: Long = -1L
    var discussionId: Long = -1L
    /**
     * Used only as an argument to the loader and the load callback in onResume.
     */
    private var parentId: Long = -1L
    var forumId: Long = -1L
    /**
     * Stored as given in the extra. createIntent strips HTML before the title gets here, and
     * initViews still runs it through fromHtml.
     */
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        // Injection runs before super.onCreate, so the injected fields are ready for any override
        // the base class calls during creation.
        OnlineCampusApplication.getAppComponent()
            .inject(this)

        // Each read falls back to -1L both when the extra is missing and when intent itself is
        // null.
        courseId = intent?.getLongExtra("INTENT_COURSE_ID", -1L) ?: -1L
        contentId = intent?.getLongExtra("INTENT_CONTENT_ID", -1L) ?: -1L
        discussionId = intent?.getLongExtra("INTENT_DISCUSSION_ID", -1L) ?: -1L
        parentId = intent?.getLongExtra("INTENT_PARENT_ID", -1L) ?: -1L
        forumId = intent?.getLongExtra("INTENT_FORUM_ID", -1L) ?: -1L
        title = intent?.getStringExtra("INTENT_TITLE") ?: ""
        categoryList = intent?.getStringArrayListExtra("INTENT_CATEGORY_LIST")

        // When a child screen finishes with RESULT_OK and an EXTRA_EXIT_COUNT n greater than 0,
        // this screen closes too and reports n - 1. For example, a child returning 2 makes this
        // screen finish with 1; a screen below applying the same rule would finish with 0 and stay
        // open. A missing extra reads as 0, so nothing closes.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val exitCount =
                    result.data?.getIntExtra("EXTRA_EXIT_COUNT", 0) ?: 0

                // Pass the remaining number of screens to close on to the previous screen
                if (exitCount > 0) {

                    setResult(
                        RESULT_OK,
                        Intent().putExtra(
                            "EXTRA_EXIT_COUNT",
                            exitCount - 1
                        )
                    )
                    finish()
                }
            }
        }
        // super.onCreate runs after the ID fields are filled, so anything the base class does
        // during creation already sees them.
        super.onCreate(savedInstanceState)

        // Default result. It stays RESULT_CANCELED unless a breadcrumb tap, a relayed exit count
        // or onActivityResult replaces it before the screen finishes.
        setResult(RESULT_CANCELED)
    }

    /**
     * Sets up the parts that do not depend on loaded data: toolbar title and up button, the
     * breadcrumb list, and the empty-state block. The empty state is made visible here with a
     * blank description, and no code in this file hides it again.
     */
    override fun initViews() {

        // fromHtml may return null; in that case the toolbar keeps the title it already had.
        val spanTitle = fromHtml(title)
        if (spanTitle != null)
            (getCachedView(R.id.topAppBar) as MaterialToolbar).title = spanTitle

        // The toolbar becomes the support action bar before up navigation is enabled, because
        // supportActionBar is null until this call.
        setSupportActionBar(getCachedView(R.id.topAppBar) as MaterialToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A null or empty breadcrumb list hides the whole card rather than showing an empty list.
        if (categoryList.isNullOrEmpty()) {
            (getCachedView(R.id.positionRecyclerViewContainer) as MaterialCardView).visibility =
                View.GONE

        } else {

            (getCachedView(R.id.positionRecyclerView) as RecyclerView).apply {
                layoutManager =
                    LinearLayoutManager(
                        this@ContentDiscussion2Activity,
                        LinearLayoutManager.VERTICAL,
                        false
                    )

                // categoryList is a mutable property, so Kotlin cannot smart-cast it after the
                // null check above; let re-reads it safely.
                categoryList?.let {

                    adapter =
                        CategoryAdapter(
                            it,
                            PositionClickListener(it, this@ContentDiscussion2Activity)
                        )
                }
            }
        }

        (getCachedView(R.id.emptyStateImageView) as AppCompatImageView).setImageResource(R.drawable.ic_empty_state_forum_discussions)
        (getCachedView(R.id.emptyStateTitleTextView) as MaterialTextView).setText(R.string.forum_discussion_no_replies)
        (getCachedView(R.id.emptyStateDescriptionTextView) as MaterialTextView).text = ""
        (getCachedView(R.id.emptyStateLayout) as ConstraintLayout).visibility = View.VISIBLE

    }

    /**
     * Both observers are bound to this activity's lifecycle. They receive values only while it is
     * at least STARTED and are removed when it is destroyed.
     */
    override fun setupObservers() {

        mViewModel.discussionsLiveData.observe(
            this,
            object : Observer<ViewModelActionState<List<ContentDiscussion2Item>>> {
                override fun onChanged(t: ViewModelActionState<List<ContentDiscussion2Item>>) {
                    // LOADING falls into the empty else branch for the reply list; only the
                    // discussion observer below drives the progress bar.
                    when (t.status) {

                        LoadState.SUCCESS -> {

                            // SUCCESS with null data changes nothing. An empty list swaps the
                            // recycler for the no-replies view.
                            t.data?.let { items ->

                                if (items.isEmpty()) {
                                    (getCachedView(R.id.noRepliesScrollView) as NestedScrollView).visibility =
                                        View.VISIBLE

                                    (getCachedView(R.id.recyclerView) as RecyclerView).visibility =
                                        View.GONE

                                } else {

                                    (getCachedView(R.id.noRepliesScrollView) as NestedScrollView).visibility =
                                        View.GONE

                                    // The adapter and layout manager are attached only once; later
                                    // emissions reuse them.
                                    if (replyAdapter == null) {

                                        replyAdapter =
                                            ForumPostAdapter(
                                                this@ContentDiscussion2Activity,
                                                discussionId,
                                                DiscussionReplyCallback(this@ContentDiscussion2Activity)
                                            )

                                        (getCachedView(R.id.recyclerView) as RecyclerView).apply {
                                            layoutManager =
                                                LinearLayoutManager(
                                                    this@ContentDiscussion2Activity,
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            adapter = replyAdapter
                                        }
                                    }

                                    // The whole list is replaced and fully redrawn on every
                                    // emission; there is no item-level diffing.
                                    replyAdapter?.apply {
                                        this.items = items
                                        notifyDataSetChanged()
                                    }

                                    (getCachedView(R.id.recyclerView) as RecyclerView).visibility =
                                        View.VISIBLE
                                }
                            }
                        }

                        // An error only shows a toast; the previous list and its visibility stay
                        // as they were.
                        LoadState.ERROR -> {

                            Toast.makeText(
                                this@ContentDiscussion2Activity,
                                R.string.something_went_wrong,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        else -> {}
                    }
                }
            })

        mViewModel.discussionLiveData.observe(
            this,
            object : Observer<ViewModelActionState<ContentDiscussion2Item>> {
                override fun onChanged(t: ViewModelActionState<ContentDiscussion2Item>) {
                    // This stream alone controls the progress bar: LOADING shows it, while ERROR
                    // and SUCCESS hide it.
                    when (t.status) {
                        LoadState.LOADING -> {
                            (getCachedView(R.id.progressBar) as RelativeLayout).visibility =
                                View.VISIBLE
                        }

                        LoadState.ERROR -> {
                            (getCachedView(R.id.progressBar) as RelativeLayout).visibility =
                                View.GONE
                        }

                        LoadState.SUCCESS -> {

                            (getCachedView(R.id.progressBar) as RelativeLayout).visibility =
                                View.GONE

                            // Null data after SUCCESS leaves the header as it was, including
                            // whether firstPostLayout is visible.
                            t.data?.let { data ->

                                (getCachedView(R.id.userNameTextView) as AppCompatTextView).text =
                                    data.userFullName
                                // Timestamps are multiplied by 1000 before formatting, so 5
                                // becomes 5000. The created time is tried first. Only if
                                // formatting it throws is modified used, and if that also throws
                                // the result is empty, which hides the date row below.
                                val postDate = try {
                                    Utils.formatTimestampWithPattern(
                                        data.created * 1000,
                                        "MM/dd/yy hh:mm a z"
                                    )
                                } catch (e: Exception) {
                                    try {
                                        Utils.formatTimestampWithPattern(
                                            data.modified * 1000,
                                            "MM/dd/yy hh:mm a z"
                                        )
                                    } catch (ex: Exception) {
                                        ""
                                    }
                                }
                                if (postDate.isEmpty()) {
                                    (getCachedView(R.id.dateTextView) as AppCompatTextView).visibility =
                                        View.GONE
                                } else {

                                    (getCachedView(R.id.dateTextView) as AppCompatTextView).text =
                                        getString(
                                            R.string.forum_discussion_posted,
                                            postDate
                                        )
                                    (getCachedView(R.id.dateTextView) as AppCompatTextView).visibility =
                                        View.VISIBLE

                                }

                                // The last-reply time comes from timeModified with no fallback; if
                                // formatting fails, the row is hidden.
                                val lastReplyDate = try {
                                    Utils.formatTimestampWithPattern(
                                        data.timeModified * 1000,
                                        "MM/dd/yy hh:mm a z"
                                    )
                                } catch (e: Exception) {
                                    ""
                                }
                                if (lastReplyDate.isEmpty()) {
                                    (getCachedView(R.id.lastReplyTextView) as AppCompatTextView).visibility =
                                        View.GONE

                                } else {
                                    (getCachedView(R.id.lastReplyTextView) as AppCompatTextView).text =
                                        getString(
                                            R.string.forum_discussion_last_reply,
                                            lastReplyDate
                                        )
                                    (getCachedView(R.id.lastReplyTextView) as AppCompatTextView).visibility =
                                        View.VISIBLE

                                }

                                (getCachedView(R.id.starImageView) as AppCompatImageView).visibility =
                                    if (data.starred) View.VISIBLE else View.GONE
                                (getCachedView(R.id.pinImageView) as AppCompatImageView).visibility =
                                    if (data.pinned) View.VISIBLE else View.GONE
                                (getCachedView(R.id.lockImageView) as AppCompatImageView).visibility =
                                    if (data.locked) View.VISIBLE else View.GONE

                                // The singular string is used only when the count is exactly 1; 0
                                // and every other value use the count string. The count is read
                                // from the injected ForumDataCache while the observer runs on the
                                // main thread.
                                val numReplies =
                                    mContentForum2Repository.countDescendants(discussionId, data.id, 0)

                                (getCachedView(R.id.replyCountText) as AppCompatTextView).text =
                                    if (numReplies == 1) getString(R.string.forum_discussion_one_reply)
                                    else getString(
                                        R.string.forum_discussion_reply_count,
                                        numReplies
                                    )

                                (getCachedView(R.id.subjectTextView) as AppCompatTextView).text =
                                    data.subject
                                (getCachedView(R.id.subjectTextView) as AppCompatTextView).visibility =
                                    if (data.subject.isEmpty()) View.GONE else View.VISIBLE

                                // Without a forum id, the overflow menu's listener is cleared and
                                // the menu is hidden; INVISIBLE rather than GONE keeps its space
                                // in the layout.
                                if (forumId == -1L) {

                                    (getCachedView(R.id.moreImageView) as AppCompatImageView).setOnClickListener(
                                        null
                                    )
                                    (getCachedView(R.id.moreImageView) as AppCompatImageView).visibility =
                                        View.INVISIBLE

                                } else {

                                    // Pin permission comes from the view model's accessInfo and is
                                    // false when that is null. The menu shows when any one of pin,
                                    // favourite or lock is allowed.
                                    val canPinDiscussion =
                                        mViewModel.accessInfo?.canPinDiscussions ?: false

                                    if (canPinDiscussion || data.canFavourite || data.canLock) {

                                        (getCachedView(R.id.moreImageView) as AppCompatImageView).visibility =
                                            View.VISIBLE

                                        (getCachedView(R.id.moreImageView) as AppCompatImageView).setOnClickListener(
                                            DiscussionMenuClickListener(
                                                this@ContentDiscussion2Activity,
                                                data,
                                                canPinDiscussion
                                            )
                                        )

                                    } else {

                                        (getCachedView(R.id.moreImageView) as AppCompatImageView).setOnClickListener(
                                            null
                                        )
                                        (getCachedView(R.id.moreImageView) as AppCompatImageView).visibility =
                                            View.INVISIBLE
                                    }
                                }

                                (getCachedView(R.id.messageTextView) as AppCompatTextView?)?.let { messageTextView ->

                                    if (Utils.containsHtmlTags(
                                            data.message
                                        )
                                    ) {

                                        // HTML messages are rendered by setHtmlWithToken with the
                                        // session token, or with an empty string when there is no
                                        // token.
                                        Utils.setHtmlWithToken(
                                            this@ContentDiscussion2Activity,
                                            messageTextView,
                                            data.message,
                                            mDataStorageHelper.getToken() ?: ""
                                        )

                                    } else {

                                        // Plain messages are set as spanned text. The text view is
                                        // then forced visible, and any sibling WebView with id
                                        // webview_textview in the same parent is hidden, so only
                                        // the text view shows the message.
                                        Utils.setSpannedTextToTextView(
                                            data.message,
                                            messageTextView
                                        )

                                        messageTextView.visibility = View.VISIBLE

                                        (messageTextView.parent as ViewGroup)
                                            .findViewById<WebView>(R.id.webview_textview)?.let {
                                                it.visibility = View.GONE
                                            }

                                    }

                                }

                                // With no picture URL, the bundled default profile drawable is
                                // loaded instead.
                                if (data.userPictureUrl.isNullOrEmpty()) {

                                    mPicasso
                                        .load(R.drawable.ic_default_profile)
                                        .into(
                                            getCachedView(
                                                R.id.avatarImageView
                                            ) as AppCompatImageView
                                        )

                                } else {

                                    // imageUrl starts as the raw URL. It is rewritten only when
                                    // the URL starts with http (which covers https) and a token
                                    // exists.
                                    val userPictureUrl = data.userPictureUrl
                                    val token = mDataStorageHelper.getToken()
                                    var imageUrl = userPictureUrl ?: ""

                                    // Plugin files are loaded through the webservice endpoint,
                                    // and campus URLs get the user's token appended
                                    if (userPictureUrl != null && userPictureUrl.startsWith("http") && token != null) {
                                        // The replace ignores case and changes every occurrence;
                                        // for example host/pluginfile.php/12/user/icon becomes
                                        // host/webservice/pluginfile.php/12/user/icon. The
                                        // contains check keeps a URL that is already converted
                                        // from being rewritten a second time.
                                        if (imageUrl.contains("pluginfile.php")
                                            && !imageUrl.contains("webservice/pluginfile.php")
                                        ) {
                                            imageUrl = imageUrl.replace(
                                                "pluginfile.php",
                                                "webservice/pluginfile.php",
                                                true
                                            )
                                        }
                                        // The token is added only to URLs that contain the campus
                                        // base URL, pass Utils.isOnSite and do not already carry
                                        // token=. buildUpon keeps any existing query string and
                                        // adds the token parameter after it.
                                        if (imageUrl.contains(CampusContentUtils.getBaseUrl()) && Utils.isOnSite(imageUrl)
                                            && !imageUrl.contains("token=")
                                        ) {
                                            // If building the URI throws, imageUrl keeps the
                                            // pluginfile rewrite but gets no token.
                                            try {
                                                val builder = Uri.parse(imageUrl).buildUpon()
                                                builder.appendQueryParameter("token", token)
                                                imageUrl = builder.build().toString()
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }

                                    // PicassoRequestHelper.configure receives the request, which
                                    // has the default profile drawable as its placeholder, and the
                                    // request it returns is loaded into the avatar.
                                    PicassoRequestHelper.configure(
                                        mPicasso
                                            .load(imageUrl)
                                            .placeholder(R.drawable.ic_default_profile)
                                    )
                                        .into(
                                            getCachedView(
                                                R.id.avatarImageView
                                            ) as AppCompatImageView
                                        )
                                }

                                // Both views are dereferenced with !!, so a layout missing either
                                // id crashes here.
                                getCachedView(R.id.bottomLineView)!!.visibility = View.GONE
                                getCachedView(R.id.lastLineView)!!.visibility =
                                    View.INVISIBLE

                                // A null attachment list leaves the attachment card untouched. The
                                // card is made visible only when the adapter is first created, and
                                // later emissions just pass setFiles a new mutable copy of the
                                // list.
                                data.attachments?.let { files ->

                                    if (attachmentAdapter == null) {

                                        attachmentAdapter =
                                            ContentFileAdapter(
                                                this@ContentDiscussion2Activity,
                                                DiscussionFileListener(this@ContentDiscussion2Activity),
                                                false
                                            )

                                        (getCachedView(R.id.firstPostRecyclerView) as RecyclerView).apply {
                                            layoutManager =
                                                LinearLayoutManager(
                                                    this@ContentDiscussion2Activity,
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            adapter = attachmentAdapter
                                        }

                                        (getCachedView(R.id.firstPostRecyclerViewCardView) as MaterialCardView).visibility =
                                            View.VISIBLE
                                    }

                                    attachmentAdapter?.setFiles(files.toMutableList())
                                }

                                // When replying is not allowed, the listener is cleared so a
                                // listener set by an earlier emission cannot still open a reply.
                                if (data.canReply) {

                                    (getCachedView(R.id.replyTextView) as AppCompatTextView).setOnClickListener(
                                        DiscussionReplyClickListener(
                                            this@ContentDiscussion2Activity,
                                            data
                                        )
                                    )
                                    (getCachedView(R.id.replyLayout) as MaterialCardView).visibility =
                                        View.VISIBLE
                                } else {

                                    (getCachedView(R.id.replyTextView) as AppCompatTextView).setOnClickListener(
                                        null
                                    )
                                    (getCachedView(R.id.replyLayout) as MaterialCardView).visibility =
                                        View.GONE
                                }

                                (getCachedView(R.id.profileLayout) as LinearLayout).setOnClickListener(
                                    ProfileOpenClickListener(
                                        this@ContentDiscussion2Activity,
                                        data
                                    )
                                )

                                (getCachedView(R.id.firstPostLayout) as LinearLayout).visibility =
                                    View.VISIBLE
                            }
                        }

                        else -> {}
                    }
                }
            })

    }

    /**
     * Breadcrumb tap handler: it finishes this screen with RESULT_OK and reports how many more
     * screens below should close. With three labels, position 0 gives 3 - 0 - 1 = 2. Position 2
     * gives 0, so only this screen closes.
     */
    private class PositionClickListener(
        private val list: List<String>,
        private val activity: ContentDiscussion2Activity
    ) : CategoryAdapter.CategorySelectionListener {

        override fun onCategoryClick(position: Int) {

            // Number of screens to close to get back to the chosen category
            val exitCount = list.size - position - 1

            activity.setResult(
                Activity.RESULT_OK,
                Intent().putExtra(
                    "EXTRA_EXIT_COUNT",
                    exitCount
                )
            )
            activity.finish()
        }
    }

    /**
     * Handles results from the older startActivityForResult path, alongside the launcher
     * registered in onCreate.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )

        // Any result other than RESULT_OK, including cancellation, leaves this screen's result
        // unchanged.
        if (resultCode != RESULT_OK)
            return

        // A RESULT_OK reply for request code 2002 sets this screen's result to RESULT_OK without
        // EXTRA_EXIT_COUNT; the launcher logic above reads that missing extra as 0.
        if (requestCode == 2002) {

            setResult(RESULT_OK)

        }
    }

    /**
     * Adds nothing to the base teardown; the loader subscription is held in
     * mViewModel.disposables, not in this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Runs on every resume, not just the first, so coming back from any other screen reloads the
     * discussion and its replies.
     */
    override fun onResume() {
        super.onResume()

        // The view model gets the ids before loading starts. postValue delivers the LOADING states
        // on the main thread later rather than immediately, so the progress bar appears on a
        // following main-loop pass.
        mViewModel.loadStarted = true
        mViewModel.forumId = forumId
        mViewModel.discussionId = discussionId
        mViewModel.discussionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
        mViewModel.discussionLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))

        // ForumPostsLoader serves as the ObservableOnSubscribe. Its emissions go to
        // DiscussionLoadCallback and errors go to DashboardErrorCallback, and the Disposable is
        // kept in the view model's disposables. No scheduler is set, so the loader runs on the
        // thread that subscribes, which here is the main thread.
        mViewModel.disposables.add(
            Observable.create(
                ForumPostsLoader(
                    mViewModel.mContentForum2Repository,
                    discussionId,
                    parentId
                )
            ).subscribe(
                DiscussionLoadCallback<Any>(mViewModel, forumId, discussionId, parentId),
                DashboardErrorCallback<Any>(mViewModel)
            )
        )
    }

    /**
     * Looks up each view once and then reuses it. A missing view is cached as null, and the next
     * call treats that as a miss, so ids absent from the layout are searched again on every call;
     * callers that cast the result to a non-null type then fail.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {

        /**
         * Gives helper classes outside the activity access to the private view model; calling it
         * before createViewModel throws because mViewModel is lateinit.
         */
        fun getViewModel(activity: ContentDiscussion2Activity): ContentDiscussion2ViewModel = activity.mViewModel

        fun createIntent(
            context: Context,
            courseId: Long,
            contentId: Long,
            discussionId: Long,
            parentId: Long,
            forumId: Long,
            title: String,
            categoryList: List<String>
        ): Intent {
            // Builds the launch intent that onCreate reads back. The title has its HTML stripped,
            // and the category list is copied into an ArrayList because putStringArrayListExtra
            // accepts only ArrayList.
            return Intent(context, ContentDiscussion2Activity::class.java).putExtra(
                "INTENT_COURSE_ID",
                courseId
            ).putExtra(
                "INTENT_CONTENT_ID",
                contentId
            ).putExtra(
                "INTENT_DISCUSSION_ID",
                discussionId
            ).putExtra(
                "INTENT_PARENT_ID",
                parentId
            ).putExtra(
                "INTENT_FORUM_ID",
                forumId
            ).putExtra("INTENT_TITLE", title.stripHtml()).putStringArrayListExtra(
                "INTENT_CATEGORY_LIST",
                ArrayList(categoryList)
            )
        }
    }
}
