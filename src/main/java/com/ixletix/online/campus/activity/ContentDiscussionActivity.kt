/*
 * Shows one forum discussion thread: its opening post or a single reply at the top, with the list
 * of replies below it. onCreate reads the launch extras into fields, and createViewModel builds
 * the view model that every later step reads. initViews subscribes to three results:
 * discussionsResult fills the reply list, itemResult fills the header, and likeResult can supply a
 * breadcrumb name. onStart pushes the ids into the view model and starts loading, either directly
 * or after a group-membership request. Screens are closed in chains through an EXTRA_EXIT_COUNT
 * result that each screen lowers by one before finishing.
 */
package com.ixletix.online.campus.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannedString
import android.text.style.URLSpan
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.CreateReplyClickListener
import app.campus.listeners.DiscussionAuthorClickListener
import app.campus.listeners.DiscussionLikeClickListener
import app.campus.listeners.DiscussionLikesClickListener
import app.campus.listeners.DiscussionShareClickListener
import app.campus.listeners.FileDownloadCallback
import app.campus.listeners.NoOpClickListener
import app.campus.listeners.PicassoRequestHelper
import app.campus.listeners.ReplyFilterClickListener
import app.campus.listeners.DiscussionReplyActionListener
import app.campus.listeners.SortRepliesClickListener
import app.ui.adapter.CategoryAdapter
import app.ui.adapter.ContentFileAdapter
import app.ui.adapter.DiscussionAdapter2
import app.ui.adapter.HtmlUtils
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import viewmodel.BaseViewModel
import viewmodel.DiscussionViewModel2 as ContentDiscussionViewModel
import viewmodel.CourseUnitNameCallback
import viewmodel.PrintErrorCallback
import viewmodel.GroupMembershipHandler
import viewmodel.ErrorEmitHandler
import app.di.AppComponent

class ContentDiscussionActivity : BaseEmptyStateActivity() {

    /**
     * Layout resource that the base class inflates for this screen.
     */
    override fun getLayoutResId(): Int =
        R.layout.activity_content_discussion

    companion object {

        /**
         * Every argument is stored under a key that onCreate reads back. The title goes through
         * HtmlUtils.formatTitle before it is stored, and setupObservers formats it again. A null
         * postId or previousPostId is still written and reads back as null. The category extra is
         * added only when the list is non-null, so onCreate then gets null.
         */
        fun createIntent(
            context: Context,
            courseId: Long,
            groupId: String,
            groupName: String,
            contentId: Long,
            discussionId: String,
            title: String,
            postId: String? = null,
            previousPostId: String? = null,
            categories: List<String>? = null,
            isFromNotification: Boolean = false
        ): Intent {
            val intent = Intent(context, ContentDiscussionActivity::class.java)
                .putExtra("INTENT_COURSE_ID", courseId)
                .putExtra("INTENT_GROUP_ID", groupId)
                .putExtra("INTENT_GROUP_NAME", groupName)
                .putExtra("INTENT_CONTENT_ID", contentId)
                .putExtra("INTENT_DISCUSSION_ID", discussionId)
                .putExtra("INTENT_TITLE", HtmlUtils.formatTitle(title))
                .putExtra("INTENT_POST_ID", postId)
                .putExtra("INTENT_PREVIOUS_POST_ID", previousPostId)
                .putExtra("INTENT_IS_FROM_NOTIFICATION", isFromNotification)
            categories?.let {
                // putStringArrayListExtra only accepts an ArrayList, so any List is copied into
                // one first.
                intent.putStringArrayListExtra("INTENT_CATEGORY_LIST", ArrayList(it))
            }
            return intent
        }

        /**
         * Gives code outside the class the private view model. The field is lateinit, so calling
         * this before createViewModel has run throws UninitializedPropertyAccessException.
         */
        fun viewModelOf(activity: ContentDiscussionActivity) = activity.mViewModel
    }

    /**
     * Taken from the application component in onCreate, before super.onCreate runs.
     */
    private lateinit var mPicasso: Picasso

    /**
     * Provides the token that the header adds to protected avatar URLs.
     */
    lateinit var mDataStorageHelper: SessionStore

    private lateinit var mViewModel: ContentDiscussionViewModel

    /**
     * Empty string when the extra is missing; onStart copies it into the view model as
     * discussionId.
     */
    private lateinit var mDiscussionId: String

    /**
     * Holds the title already formatted by createIntent, or an empty string, in which case the
     * header's subject or message later fills the toolbar.
     */
    private lateinit var mTitle: String

    /**
     * -1 when the extra is absent; it is passed unchanged to ContentActivity and to the unit
     * lookup.
     */
    var courseId: Long = -1L

    /**
     * Kept as text and parsed to a Long in onStart; only a positive parsed value leads to the
     * group-membership path.
     */
    var groupId = ""

    /**
     * Shown in the group row, which is hidden when this is empty.
     */
    private var groupName = ""

    var contentId: Long = -1L

    /**
     * Breadcrumb names for the position list. When the intent carries none, the first successful
     * likeResult can fill it with a single entry.
     */
    var categories: List<String>? = null

    /**
     * Copied into the view model as pageToken. Non-null switches the header to reply mode: no sort
     * or filter, no counts, and a share icon.
     */
    private var postId: String? = null

    /**
     * Copied into the view model as replyId in onStart.
     */
    private var previousPostId: String? = null

    /**
     * Changes what a tap on breadcrumb position 0 does, and triggers the unit lookup in initViews
     * when there are no categories.
     */
    var isFromNotification: Boolean = false

    /**
     * Created on the first non-empty reply list and reused afterwards, so later results only call
     * updateItems.
     */
    private var replyAdapter: DiscussionAdapter2? = null

    /**
     * Created the first time the header item has files; the file card is made visible only at that
     * moment.
     */
    private var firstPostAdapter: ContentFileAdapter? = null

    /**
     * Any dialog stored here is dismissed in onDestroy.
     */
    var dialog: AlertDialog? = null

    /**
     * Registered in onCreate because registerForActivityResult must be called before the activity
     * reaches STARTED.
     */
    lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * ViewModelProvider scopes the view model to this activity, so the same instance comes back
     * after a configuration change. Assigning mViewModel here is required: initViews, onStart and
     * viewModelOf all read it.
     */
    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this)[ContentDiscussionViewModel::class.java]
        return mViewModel
    }

    /**
     * Does more than set up observers: it sets the toolbar title, installs the toolbar as the
     * action bar, builds the breadcrumb list and shows the empty-state layout. The empty state
     * stays visible until the layout's other views cover it.
     */
    override fun setupObservers() {
        // The stored title may contain HTML. It is turned into a Spanned, reduced to plain text,
        // and formatted. A null result leaves the toolbar title untouched, so the header can fill
        // it later.
        val name = HtmlUtils.toSpanned(mTitle)
        if (name != null) {
            findViewById<MaterialToolbar>(R.id.topAppBar).title = HtmlUtils.formatTitle(name.toString())
        }
        val toolbar = findViewById<MaterialToolbar>(R.id.topAppBar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updatePositionList()
        findViewById<AppCompatImageView>(R.id.emptyStateImageView).setImageResource(R.drawable.ic_empty_state_forum_discussions)
        findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).setText(R.string.forum_discussion_no_replies)
        // The empty state shows a title only; the description is cleared to an empty string.
        findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView).text = ""
        findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
    }

    /**
     * The order matters. Dependencies and extras are loaded before super.onCreate, so whatever the
     * base class runs during it can already read them. The launcher is also registered before the
     * activity starts. Every intent read is null-safe and falls back to -1, an empty string, null
     * or false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        OnlineCampusApplication.getAppComponent().also {
            mPicasso = it.picassoProvider.get()
            mDataStorageHelper = it.dataStorageHelperProvider.get()
        }
        courseId = intent?.getLongExtra("INTENT_COURSE_ID", -1L) ?: -1L
        groupId = intent?.getStringExtra("INTENT_GROUP_ID") ?: ""
        groupName = intent?.getStringExtra("INTENT_GROUP_NAME") ?: ""
        contentId = intent?.getLongExtra("INTENT_CONTENT_ID", -1L) ?: -1L
        mDiscussionId = intent?.getStringExtra("INTENT_DISCUSSION_ID") ?: ""
        mTitle = intent?.getStringExtra("INTENT_TITLE") ?: ""
        categories = intent?.getStringArrayListExtra("INTENT_CATEGORY_LIST")
        postId = intent?.getStringExtra("INTENT_POST_ID")
        previousPostId = intent?.getStringExtra("INTENT_PREVIOUS_POST_ID")
        isFromNotification = intent?.getBooleanExtra("INTENT_IS_FROM_NOTIFICATION", false) ?: false
        // Handles the close-chain result. A child returning EXTRA_EXIT_COUNT = 2 makes this screen
        // finish and pass 1 up. A parent that handles the extra the same way then finishes with 0,
        // and the screen that receives 0 stays open. Counts of 0, missing extras and non-OK
        // results leave this screen open.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    val exitCount = it.data?.getIntExtra("EXTRA_EXIT_COUNT", 0) ?: 0
                    if (exitCount > 0) {
                        setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_EXIT_COUNT", exitCount - 1))
                        finish()
                    }
                }
            }
        super.onCreate(savedInstanceState)
        // Default result, so leaving with Back reports RESULT_CANCELED unless a later path
        // replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    /**
     * Observers are bound to this activity's lifecycle, so they stop delivering after destruction
     * and are re-attached by the next instance.
     */
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        mViewModel.also {
            it.discussionsResult.observe(
                this,
                { result: ViewModelActionState<List<ContentDiscussionItem>?> ->
                    when (result.status) {
                        // After a successful load, the sort label is rebuilt from initialPageSize
                        // and the filter label from pageSize, using the index maps in setSortType
                        // and setFilterType. Null data changes nothing else. An empty list shows
                        // the no-replies view and hides the RecyclerView.
                        LoadState.SUCCESS -> {
                            setSortType(mViewModel.initialPageSize)
                            setFilterType(mViewModel.pageSize)
                            result.data?.let { discussions ->
                                if (discussions.isEmpty()) {
                                    findViewById<NestedScrollView>(R.id.noRepliesScrollView).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                } else {
                                    findViewById<NestedScrollView>(R.id.noRepliesScrollView).visibility = View.GONE
                                    // The adapter gets the current isRefreshing, this activity and
                                    // a reply action listener only once, when it is first created.
                                    if (null == replyAdapter) {
                                        replyAdapter = DiscussionAdapter2(
                                            mViewModel.isRefreshing,
                                            this,
                                            DiscussionReplyActionListener(this)
                                        )
                                        findViewById<RecyclerView>(R.id.recyclerView).also {
                                            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                                            it.adapter = replyAdapter
                                        }
                                    }
                                    replyAdapter?.updateItems(discussions)
                                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                                }
                            }
                        }
                        // On failure the labels are still reset and a short toast appears; the
                        // current list and empty views keep their state.
                        LoadState.ERROR -> {
                            setSortType(mViewModel.initialPageSize)
                            setFilterType(mViewModel.pageSize)
                            Toast.makeText(this@ContentDiscussionActivity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                        }

                        else -> {}
                    }
                }
            )
            // Renders the header post. LOADING shows the progress overlay, and both ERROR and
            // SUCCESS hide it. A SUCCESS with null data leaves the rest of the header as it was.
            it.itemResult.observe(
                this,
                { result: ViewModelActionState<ContentDiscussionItem?> ->
                    when (result.status) {
                        LoadState.LOADING -> {
                            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                        }

                        LoadState.ERROR -> {
                            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                        }

                        LoadState.SUCCESS -> {
                            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                            result.data?.let { item ->
                                if (null == mViewModel.pageToken) {
                                    listOf(
                                        getString(R.string.forum_discussion_reply_sort_trending),
                                        getString(R.string.forum_discussion_reply_sort_most_liked),
                                        getString(R.string.forum_discussion_reply_sort_newest),
                                        getString(R.string.forum_discussion_reply_sort_oldest),
                                    ).let { items ->
                                        ArrayAdapter(this@ContentDiscussionActivity, android.R.layout.simple_list_item_1, items)
                                    }.also { adapter ->
                                        findViewById<LinearLayout>(R.id.sortLayout).setOnClickListener(
                                            SortRepliesClickListener(this@ContentDiscussionActivity, adapter)
                                        )
                                    }
                                    // Filter order (tutor, my, all) matches indices 0, 1 and
                                    // everything else in setFilterType.
                                    listOf(
                                        getString(R.string.forum_discussion_reply_filter_tutor),
                                        getString(R.string.forum_discussion_reply_filter_my),
                                        getString(R.string.forum_discussion_reply_filter_all),
                                    ).let { items ->
                                        ArrayAdapter(this@ContentDiscussionActivity, android.R.layout.simple_list_item_1, items)
                                    }.also { adapter ->
                                        findViewById<LinearLayout>(R.id.filterLayout).setOnClickListener(
                                            ReplyFilterClickListener(this@ContentDiscussionActivity, adapter)
                                        )
                                    }
                                    setSortType(mViewModel.initialPageSize)
                                    setFilterType(mViewModel.pageSize)
                                    findViewById<LinearLayout>(R.id.filterLayout).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.sortLayout).visibility = View.VISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.filterLayout).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.sortLayout).visibility = View.GONE
                                }
                                findViewById<AppCompatTextView>(R.id.userNameTextView).text = item.firstName + " " + item.lastName
                                // In reply mode the caption above the author switches to the
                                // reply-from text; otherwise the layout's own text is kept.
                                if (mViewModel.pageToken != null) {
                                    findViewById<AppCompatTextView>(R.id.topicByTextView).setText(R.string.forum_discussion_reply_from)
                                }
                                // Falls back to the modification time when the creation time can't be parsed
                                val postedDate = try {
                                    // The created field is a string of seconds since the epoch,
                                    // multiplied by 1000 for milliseconds; for example "1500"
                                    // becomes 1500000 ms. A non-numeric value makes toLong throw,
                                    // and then modified is tried. If both fail, the date view is
                                    // hidden.
                                    Utils.formatTimestampWithPattern(item.created.toLong() * 1000, "MM/dd/yy hh:mm a z")
                                } catch (e: Exception) {
                                    try {
                                        Utils.formatTimestampWithPattern(item.modified.toLong() * 1000, "MM/dd/yy hh:mm a z")
                                    } catch (e: Exception) {
                                        ""
                                    }
                                }
                                if (postedDate.isEmpty()) {
                                    findViewById<AppCompatTextView>(R.id.dateTextView).visibility = View.GONE
                                } else {
                                    findViewById<AppCompatTextView>(R.id.dateTextView).also { view ->
                                        view.text = getString(R.string.forum_discussion_posted, postedDate)
                                        view.visibility = View.VISIBLE
                                    }
                                }
                                // A null timeModified, or one that cannot be parsed, becomes an
                                // empty string, and the last-reply line is hidden.
                                val lastReplyDate = try {
                                    val timeModified = item.timeModified
                                    if (timeModified != null) {
                                        Utils.formatTimestampWithPattern(timeModified.toLong() * 1000, "MM/dd/yy hh:mm a z")
                                    } else {
                                        ""
                                    }
                                } catch (e: Exception) {
                                    ""
                                }
                                if (lastReplyDate.isEmpty()) {
                                    findViewById<AppCompatTextView>(R.id.lastReplyTextView).visibility = View.GONE
                                } else {
                                    findViewById<AppCompatTextView>(R.id.lastReplyTextView).also { view ->
                                        view.text = getString(R.string.forum_discussion_last_reply, lastReplyDate)
                                        view.visibility = View.VISIBLE
                                    }
                                }

                                // Counts, subject and views appear only for the opening post. Only
                                // an exact count of 1 uses the singular string; 0 and other values
                                // use the plural format with the number.
                                if (mViewModel.pageToken == null) {
                                    item.repliesCount.also {
                                        findViewById<AppCompatTextView>(R.id.replyCountText).text = if (it == 1) {
                                            getString(R.string.forum_discussion_one_reply)
                                        } else {
                                            getString(R.string.forum_discussion_reply_count, it)
                                        }
                                    }
                                    // Emptiness is tested on the trimmed subject, but the text
                                    // shown is the untrimmed subject.
                                    val subject = item.subject.trim()
                                    if (subject.isEmpty()) {
                                        findViewById<MaterialTextView>(R.id.subjectTextView).visibility = View.GONE
                                    } else {
                                        findViewById<MaterialTextView>(R.id.subjectTextView).text = item.subject
                                        // The subject becomes the toolbar title only when no title
                                        // came from the intent. Html.fromHtml takes
                                        // FROM_HTML_MODE_LEGACY from API 24 (N) on; older versions
                                        // use the one-argument form.
                                        if (findViewById<MaterialToolbar>(R.id.topAppBar).title.isEmpty()) {
                                            findViewById<MaterialToolbar>(R.id.topAppBar).title = HtmlUtils.formatTitle(
                                                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    Html.fromHtml(item.subject, Html.FROM_HTML_MODE_LEGACY)
                                                } else {
                                                    Html.fromHtml(item.subject)
                                                }).toString().trim()
                                            )
                                        }
                                    }
                                    (item.contributorsCount ?: 0).also {
                                        findViewById<AppCompatTextView>(R.id.contributorsCountText).text = if (it == 1) {
                                            getString(R.string.forum_discussion_one_contributor)
                                        } else {
                                            getString(R.string.forum_discussion_contributors_count, it)
                                        }
                                    }
                                    (item.views ?: 0).also {
                                        findViewById<AppCompatTextView>(R.id.viewsCountText).text = if (it == 1) {
                                            getString(R.string.forum_discussion_one_view)
                                        } else {
                                            getString(R.string.forum_discussion_views_count, it)
                                        }
                                    }
                                } else {
                                    // In reply mode the statistics row and subject are hidden, and
                                    // the more icon opens the share listener for this item. The
                                    // reply's message text becomes the toolbar title if it is
                                    // still empty.
                                    findViewById<LinearLayout>(R.id.additionalLayout).visibility = View.GONE
                                    findViewById<MaterialTextView>(R.id.subjectTextView).visibility = View.GONE
                                    findViewById<AppCompatImageView>(R.id.moreImageView).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.moreImageView).setOnClickListener(DiscussionShareClickListener(this, item))
                                    if (findViewById<MaterialToolbar>(R.id.topAppBar).title.isEmpty()) {
                                        findViewById<MaterialToolbar>(R.id.topAppBar).title = HtmlUtils.formatTitle(
                                            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                Html.fromHtml(item.message, Html.FROM_HTML_MODE_LEGACY)
                                            } else {
                                                Html.fromHtml(item.message)
                                            }).toString().trim()
                                        )
                                    }
                                }

                                // The message is rendered by Utils.setContent and then inspected.
                                // The URLSpan check only runs when the text is a SpannedString;
                                // other CharSequence types, such as SpannableString, skip it.
                                findViewById<AppCompatTextView>(R.id.messageTextView)?.let {
                                    Utils.setContent(item.message, it)
                                    val spanned = it.text
                                    if (spanned is SpannedString) {
                                        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
                                        if (spans.isNotEmpty()) {
                                            it.setOnClickListener(NoOpClickListener)
                                        }
                                    }
                                }

                                findViewById<FrameLayout>(R.id.textClickLayout).visibility = View.GONE
                                if (item.profileSrc.isNotEmpty()) {
                                    val profileSrc: String? = item.profileSrc
                                    val token = mDataStorageHelper.getToken()
                                    var url = profileSrc ?: ""
                                    // Protected Moodle files need the webservice endpoint and the user's token
                                    if (profileSrc != null && profileSrc.startsWith("http") && token != null) {
                                        // The replace ignores case (third argument true). For
                                        // example, ".../pluginfile.php/5/icon" becomes
                                        // ".../webservice/pluginfile.php/5/icon". The contains
                                        // check stops a URL that already has webservice from
                                        // getting the segment twice.
                                        if (url.contains("pluginfile.php") && !url.contains("webservice/pluginfile.php")) {
                                            url = url.replace("pluginfile.php", "webservice/pluginfile.php", true)
                                        }
                                        // The token is added only for URLs on the campus base URL
                                        // that Utils.isOnSite accepts and that do not already
                                        // carry it. appendQueryParameter adds "?token=" or
                                        // "&token=" as the URL needs. If parsing fails, the URL is
                                        // used without the token.
                                        if (url.contains(CampusContentUtils.baseUrl) && Utils.isOnSite(url) && !url.contains("token=$token")) {
                                            try {
                                                url = Uri.parse(url).buildUpon().apply {
                                                    appendQueryParameter("token", token)
                                                }.build().toString()
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                    // The default profile drawable shows while the image loads.
                                    PicassoRequestHelper.configure(
                                        mPicasso.load(url).placeholder(R.drawable.ic_default_profile)
                                    ).into(findViewById<AppCompatImageView>(R.id.avatarImageView))
                                } else {
                                    // An empty profileSrc skips the network entirely and shows the
                                    // bundled default avatar.
                                    mPicasso.load(R.drawable.ic_default_profile).into(findViewById<AppCompatImageView>(R.id.avatarImageView))
                                }

                                // The divider lines are always hidden for the header.
                                findViewById<View>(R.id.bottomLineView).visibility = View.GONE
                                findViewById<View>(R.id.lastLineView).visibility = View.GONE

                                (if (item.files.isNullOrEmpty()) null else item.files)?.let { files ->
                                    if (null == firstPostAdapter) {
                                        firstPostAdapter = ContentFileAdapter(
                                            this,
                                            FileDownloadCallback(this),
                                            false
                                        )
                                        findViewById<RecyclerView>(R.id.firstPostRecyclerView).also {
                                            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                                            it.adapter = firstPostAdapter
                                        }
                                        findViewById<MaterialCardView>(R.id.firstPostRecyclerViewCardView).visibility = View.VISIBLE
                                    }
                                    firstPostAdapter?.setFiles(files.toMutableList())
                                }

                                // The like count is the size of the likes list; a null list counts
                                // as 0.
                                findViewById<AppCompatTextView>(R.id.likeTextView).setOnClickListener(DiscussionLikesClickListener(this, item))
                                findViewById<AppCompatTextView>(R.id.likeTextView).text = item.likes.orEmpty().size.toString()
                                findViewById<LinearLayout>(R.id.profileLayout).setOnClickListener(DiscussionAuthorClickListener(this, item))
                                findViewById<LinearLayout>(R.id.groupLayout).visibility = if (groupName.isEmpty()) View.GONE else View.VISIBLE
                                findViewById<AppCompatTextView>(R.id.groupNameTextView).text = groupName
                                // Pinned is a string flag, and only the exact value "1" shows the
                                // pin.
                                findViewById<AppCompatImageView>(R.id.pinImageView).visibility = if ("1" == item.pinned) View.VISIBLE else View.GONE
                                // isRefreshing turns on liking and replying. The like icon's tint
                                // marks whether this user has liked the post.
                                if (mViewModel.isRefreshing) {
                                    findViewById<AppCompatImageView>(R.id.likeImageView).setOnClickListener(DiscussionLikeClickListener(this, item))
                                    findViewById<AppCompatImageView>(R.id.likeImageView).alpha = 1f
                                    findViewById<AppCompatImageView>(R.id.likeImageView).imageTintList = ColorStateList.valueOf(
                                        ContextCompat.getColor(
                                            this,
                                            if (item.isLikedByMe) R.color.colorAccent else R.color.disabledColor
                                        )
                                    )
                                    findViewById<AppCompatTextView>(R.id.replyTextView).setOnClickListener(CreateReplyClickListener(this, item))
                                    findViewById<AppCompatTextView>(R.id.replyTextView).visibility = View.VISIBLE
                                } else {
                                    // When disabled, the like icon loses its listener and
                                    // foreground ripple and is dimmed to 0.2 alpha. The reply
                                    // button becomes INVISIBLE rather than GONE, so it keeps its
                                    // space.
                                    findViewById<AppCompatImageView>(R.id.likeImageView).setOnClickListener(null)
                                    findViewById<AppCompatImageView>(R.id.likeImageView).foreground = null
                                    findViewById<AppCompatImageView>(R.id.likeImageView).alpha = 0.2f
                                    findViewById<AppCompatImageView>(R.id.likeImageView).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.disabledColor))
                                    findViewById<AppCompatTextView>(R.id.replyTextView).setOnClickListener(null)
                                    findViewById<AppCompatTextView>(R.id.replyTextView).visibility = View.INVISIBLE
                                }
                                findViewById<LinearLayout>(R.id.firstPostLayout).visibility = View.VISIBLE
                            }
                        }

                        else -> {}
                    }
                }
            )
            // A successful like result is used only when the screen has no categories. Its data,
            // or an empty string if null, becomes the single breadcrumb, and the list is rebuilt.
            // Categories from the intent are never replaced.
            it.likeResult.observe(
                this,
                { result: ViewModelActionState<String?> ->
                    if (result.status == LoadState.SUCCESS) {
                        if (categories.isNullOrEmpty()) {
                            categories = listOf(result.data ?: "")
                            updatePositionList()
                        }
                    }
                }
            )
            // Screens opened from a notification with no breadcrumb start a unit lookup. The
            // subscription is added to the view model's disposables. moduleRepository is
            // force-unwrapped, so a null repository throws here.
            if (isFromNotification) {
                if (categories.isNullOrEmpty()) {
                    it.disposables.add(
                        it.moduleRepository!!.findUnit(courseId, contentId)
                            .subscribe(
                                CourseUnitNameCallback(it),
                                PrintErrorCallback
                            )
                    )
                }
            }
        }
    }

    /**
     * Handles breadcrumb taps by finishing this screen and asking the screens below to close in a
     * chain through EXTRA_EXIT_COUNT.
     */
    inner class PositionClickListener(
        private val items: List<String>,
        private val activity: ContentDiscussionActivity,
    ) : CategoryAdapter.CategorySelectionListener {

        /**
         * From a notification, a tap on position 0 also starts ContentActivity for this course and
         * content without a transition animation.
         */
        override fun onCategoryClick(position: Int) {
            if (activity.isFromNotification && position == 0) {
                activity.startActivity(
                    ContentActivity.createIntent(
                        activity,
                        activity.courseId,
                        activity.contentId,
                        null
                    ).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                )
            }
            // Exit count = items.size - position - 1. With 3 items, tapping position 0 sends 2 and
            // tapping position 2 sends 0, so only this screen closes.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_EXIT_COUNT", items.size - position - 1))
            activity.finish()
        }
    }

    /**
     * Called from setupObservers and again when likeResult fills the categories. Each call
     * installs a new layout manager and adapter, and the container is hidden while there are no
     * names.
     */
    private fun updatePositionList() {
        if (categories.isNullOrEmpty()) {
            findViewById<MaterialCardView>(R.id.positionRecyclerViewContainer).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.positionRecyclerView).also {
                it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                categories?.let { names ->
                    it.adapter = CategoryAdapter(names, PositionClickListener(names, this@ContentDiscussionActivity))
                }
            }
            findViewById<MaterialCardView>(R.id.positionRecyclerViewContainer).visibility = View.VISIBLE
        }
    }

    /**
     * 0 maps to tutor and 1 to my; every other value, including negatives, shows all.
     */
    fun setFilterType(type: Int) {
        findViewById<AppCompatTextView>(R.id.filterTypeTextView).setText(
            when (type) {
                0 -> R.string.forum_discussion_reply_filter_tutor
                1 -> R.string.forum_discussion_reply_filter_my
                else -> R.string.forum_discussion_reply_filter_all
            }
        )
    }

    /**
     * 0 to 2 map to trending, most liked and newest; every other value, including negatives, shows
     * oldest.
     */
    fun setSortType(type: Int) {
        findViewById<AppCompatTextView>(R.id.sortTypeTextView).setText(
            when (type) {
                0 -> R.string.forum_discussion_reply_sort_trending
                1 -> R.string.forum_discussion_reply_sort_most_liked
                2 -> R.string.forum_discussion_reply_sort_newest
                else -> R.string.forum_discussion_reply_sort_oldest
            }
        )
    }

    /**
     * Runs on every start, so coming back to this screen reloads everything. Both results are
     * reset to LOADING, which shows the header spinner. The reply observer ignores LOADING.
     */
    override fun onStart() {
        super.onStart()
        mViewModel.also {
            it.isLoaded = true
            it.discussionId = mDiscussionId
            it.pageToken = postId
            it.replyId = previousPostId
            it.discussionsResult.value = ViewModelActionState(LoadState.LOADING, null, null)
            it.itemResult.value = ViewModelActionState(LoadState.LOADING, null, null)
            var groupIdValue = -1L
            try {
                // A non-numeric group id throws and is swallowed, leaving -1. For example, "42"
                // takes the membership path, while "", "0" and "abc" load directly.
                groupIdValue = groupId.toLong()
            } catch (e: Exception) {
            }
            // Group discussions first check the membership, others are open to everyone
            if (groupId.isNotEmpty() && groupIdValue > 0L) {
                // Membership is checked through fetchAddDiscussion for this content. Success goes
                // to GroupMembershipHandler with this groupId, and failures go to
                // ErrorEmitHandler.
                it.disposables.add(
                    it.forumRepository.fetchAddDiscussion(contentId, false)
                        .subscribe(
                            GroupMembershipHandler<Any>(it, groupId, true, -1, -1),
                            ErrorEmitHandler<Any>(it)
                        )
                )
            } else {
                // isRefreshing is set before loadDiscussions, because the header reads it to decide
                // whether like and reply are enabled.
                it.isRefreshing = true
                it.loadDiscussions(true, -1, -1)
            }
        }
    }

    override fun onDestroy() {
        // Dismisses any dialog before the base class finishes tearing down the window.
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * A legacy result path, separate from resultLauncher; non-OK results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            2002 -> {
                // For request 2002 the OK result is passed on without EXTRA_EXIT_COUNT. A parent
                // reading it the way this class does sees 0 and stays open.
                setResult(Activity.RESULT_OK)
            }
        }
    }
}
