/*
 * Shows one conversation's messages and lets the user send a new message and star or unstar the
 * conversation. onCreate reads the ids, title and colours from the intent and resources. initViews
 * builds the reversed message list, the draft watcher and the star click. setupObservers then
 * listens to three LiveData streams on ConversationMessagesViewModel, one each for loading the
 * conversation, sending a message and toggling the favourite, before it asks the view model to
 * open the conversation. Clicks start requests whose callbacks are built around the same view
 * model, so results come back through those streams. The draft text lives in the view model, and
 * views are looked up once and kept in viewCache.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.utils.Status
import com.ixletix.online.campus.view.ResponseTextView
import app.analytics.AnalyticsTracker
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import app.analytics.AuthRetryRequest
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.OpenGroupContactsClickListener
import app.campus.listeners.MemberProfileClickListener
import app.di.AppComponent
import app.ui.adapter.ConversationAdapter
import viewmodel.ConversationMessagesViewModel
import viewmodel.BaseViewModel
import viewmodel.ChatSendCallback
import viewmodel.ChatErrorCallback
import viewmodel.FavouriteToggleHandler
import viewmodel.MessageSentConsumer
import viewmodel.ResourceErrorObserver
import viewmodel.ChatFavouriteObserver
import viewmodel.ResourceErrorObserver2

class ConversationMessagesActivity : BaseEmptyStateActivity() {
    /**
     * Filled from the application component in onCreate, before super.onCreate runs.
     */
    lateinit var mPicasso: Picasso
    lateinit var mDataStorageHelper: SessionStore

    /**
     * Stays -1 when the caller left out the extra; it is passed unchanged to openConversation.
     */
    internal var conversationId: Long = -1
    private var memberId: Long = -1
    /**
     * Shown in the toolbar at first, then replaced by the group name or the other member's name
     * once the conversation loads.
     */
    internal var title: String = ""

    lateinit var mViewModel: ConversationMessagesViewModel
    private var adapter: ConversationAdapter? = null

    /**
     * Both colours stay -1 until onCreate resolves them, so the send button must not be tinted
     * before that.
     */
    private var accentColor: Int = -1
    private var disabledColor: Int = -1
    /**
     * Makes only the first successful conversation load jump the list to position 0; later reloads
     * keep the user's scroll position.
     */
    private var isFirstLoad = true

    /**
     * Created on the first lookup; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Every field is set before super.onCreate, so anything the base class runs from there already
     * sees the ids, title and colours.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appComponent = OnlineCampusApplication.getAppComponent()
        mPicasso = appComponent.lazyPicasso.get()
        mDataStorageHelper = appComponent.lazySessionStore.get()

        // -1L is the fallback when the extra is absent.
        conversationId = intent.getLongExtra("INTENT_CONVERSATION_ID", -1L)
        memberId = intent.getLongExtra("INTENT_MEMBER_ID", -1L)
        title = intent?.getStringExtra("INTENT_TITLE") ?: ""

        accentColor = ContextCompat.getColor(this, R.color.colorAccent)
        disabledColor = ContextCompat.getColor(this, R.color.disabledColor)

        super.onCreate(savedInstanceState)
    }

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so the same instance and its
     * messageText draft survive a configuration change.
     */
    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this).get(ConversationMessagesViewModel::class.java)
        return mViewModel
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_conversation_messages
    }

    /**
     * Relies on mViewModel being set, so createViewModel must have run first; otherwise the
     * lateinit access throws.
     */
    override fun initViews() {
        val titleTextView = getCachedView(R.id.titleTextView) as MaterialTextView
        titleTextView.text = title

        // The cast allows null, and setSupportActionBar accepts a null toolbar.
        val toolbar = getCachedView(R.id.topAppBar) as MaterialToolbar?
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val animator = DefaultItemAnimator()
        // Turning off change animations lets rows updated through DiffUtil rebind in place without
        // a cross-fade.
        animator.setSupportsChangeAnimations(false)

        val recyclerView = getCachedView(R.id.recyclerView) as RecyclerView
        recyclerView.itemAnimator = animator

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // With reverseLayout, position 0 is drawn at the bottom, so every scrollToPosition(0) in
        // this class shows the bottom row.
        layoutManager.reverseLayout = true
        recyclerView.layoutManager = layoutManager

        // A tap on a member opens that member's profile by id.
        adapter = ConversationAdapter(this, object : ConversationAdapter.OnMemberClickListener {
            override fun onMemberClick(item: ConversationMemberItem) {
                startActivity(ProfileActivity.createIntent(this@ConversationMessagesActivity, item.id))
            }
        })

        recyclerView.adapter = adapter

        val messageTextView = getCachedView(R.id.messageTextView) as ResponseTextView
        // Each edit stores the trimmed text as the draft and switches the send button on or off.
        messageTextView.getEditText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val textView = getCachedView(R.id.messageTextView) as ResponseTextView
                // Trimming means a draft of only spaces, such as "   ", counts as empty and keeps
                // the send button disabled.
                val message = textView.text.trim()
                mViewModel.messageText = message

                if (message.isEmpty()) {
                    disableSendButton()
                } else {
                    enableSendButton()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Restores the draft the view model still holds, for example after a rotation, and enables
        // sending if it is not empty.
        if (mViewModel.messageText.isEmpty()) {
            disableSendButton()
        } else {
            (getCachedView(R.id.messageTextView) as ResponseTextView).setTitleAndText("", mViewModel.messageText)
            enableSendButton()
        }

        val paddingDp = 8f
        // Converts 8dp to pixels, truncating the float; on a 2.0 density screen this gives 16px on
        // every side.
        val paddingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            paddingDp,
            resources.displayMetrics
        ).toInt()
        (getCachedView(R.id.messageTextView) as ResponseTextView).getEditText().setPadding(paddingPx, paddingPx, paddingPx, paddingPx)

        (getCachedView(R.id.starImageView) as AppCompatImageView).setOnClickListener(object : View.OnClickListener {
            // Posts LOADING first so the sendResultLiveData observer hides the star and shows its
            // layout while the request runs.
            override fun onClick(v: View?) {
                mViewModel.sendResultLiveData.postValue(ViewModelActionState(Status.LOADING, null, null))
                // A null conversation takes the else branch, so the click then sets the favourite.
                if (mViewModel.conversation != null && mViewModel.conversation!!.isFavourite) {
                    val compositeDisposable = mViewModel.compositeDisposable
                    val restApiHelper = mViewModel.mRestApiHelper
                    // The subscription is kept in the view model's compositeDisposable; success
                    // goes to FavouriteToggleHandler and errors go to ResourceErrorObserver2.
                    compositeDisposable.addAll(
                        restApiHelper.unsetFavouriteConversations(mViewModel.conversationId).subscribe(
                            FavouriteToggleHandler<Any>(mViewModel),
                            ResourceErrorObserver2(mViewModel)
                        )
                    )
                } else {
                    val compositeDisposable = mViewModel.compositeDisposable
                    val restApiHelper = mViewModel.mRestApiHelper
                    // The set path uses a different pair of callbacks from the unset path:
                    // ChatFavouriteObserver and ResourceErrorObserver.
                    compositeDisposable.addAll(
                        restApiHelper.setFavouriteConversations(mViewModel.conversationId).subscribe(
                            ChatFavouriteObserver(mViewModel),
                            ResourceErrorObserver(mViewModel)
                        )
                    )
                }
            }
        })

        (getCachedView(R.id.emptyStateImageView) as AppCompatImageView).setImageResource(R.drawable.ic_empty_state_conversation_private)
    }

    /**
     * Registers all three observers before calling openConversation, so the load's LOADING and
     * result states reach an observer that is already in place.
     */
    override fun setupObservers() {
        // The observer also implements ConversationMembersHandler, so it can be passed as this to
        // the avatar click listeners below.
        mViewModel.conversationLiveData.observe(this, object : Observer<ViewModelActionState<*>>, ConversationMembersHandler {
            override val activity get() = this@ConversationMessagesActivity

            override fun onChanged(t: ViewModelActionState<*>?) {
                when (t!!.status!!) {
                    Status.SUCCESS -> {
                        val data = t.data as ConversationItem?
                        if (data != null) {
                            if (adapter != null) {
                                // The diff must be computed against the adapter's old conversation
                                // before that field is replaced, because the callback compares the
                                // old item with the new one.
                                val diffResult = DiffUtil.calculateDiff(ConversationAdapter.MessageDiffCallback(adapter!!.conversation, data))
                                adapter!!.conversation = data
                                // Members are added to memberMap before dispatchUpdatesTo, so rows
                                // rebound by the diff can already find their member; entries are
                                // only added or overwritten, never removed.
                                data.members?.forEach { member ->
                                    adapter!!.memberMap[member.id] = member
                                }
                                diffResult.dispatchUpdatesTo(adapter!!)
                            }

                            // Only the first successful load scrolls to position 0.
                            if (isFirstLoad) {
                                isFirstLoad = false
                                (getCachedView(R.id.recyclerView) as RecyclerView?)?.scrollToPosition(0)
                            }

                            // Type 2 is a group conversation
                            if (mViewModel.conversation != null && mViewModel.conversation!!.type == 2) {
                                (getCachedView(R.id.titleTextView) as MaterialTextView?)?.text = mViewModel.conversation?.name ?: ""
                                (getCachedView(R.id.emptyStateTitleTextView) as MaterialTextView).text =
                                    getString(R.string.conversations_private_empty_state_title, mViewModel.conversation?.name ?: "")
                                (getCachedView(R.id.emptyStateDescriptionTextView) as MaterialTextView).text =
                                    getString(R.string.conversations_private_empty_state_description, mViewModel.conversation?.name ?: "")

                                // A null or empty image URL falls back to the default group
                                // drawable and skips the URL handling.
                                if (mViewModel.conversation?.imageUrl.isNullOrEmpty()) {
                                    mPicasso.load(R.drawable.ic_default_group).into(getCachedView(R.id.profileImageView) as ShapeableImageView?)
                                } else {
                                    val imageUrl = mViewModel.conversation?.imageUrl
                                    val token = mDataStorageHelper.getToken() ?: ""
                                    // URLs that do not start with http pass through unchanged.
                                    var url = imageUrl ?: ""
                                    // Files hosted by the campus site are loaded through the web service with the user's token
                                    if (imageUrl != null && imageUrl.startsWith("http")) {
                                        // The replace ignores case; for example,
                                        // ".../pluginfile.php/12/a.png" becomes
                                        // ".../webservice/pluginfile.php/12/a.png", and a URL
                                        // already holding the webservice path is left alone.
                                        if (url.contains("pluginfile.php") && !url.contains("webservice/pluginfile.php")) {
                                            url = url.replace("pluginfile.php", "webservice/pluginfile.php", true)
                                        }
                                        // The token is appended only when the URL contains the
                                        // base URL, passes Utils.isOnSite and does not already
                                        // hold token= followed by the same token. Uri.Builder adds
                                        // ? or & as needed.
                                        if (url.contains(CampusContentUtils.getBaseUrl()) && Utils.isOnSite(url) && !url.contains("token=$token")) {
                                            // If parsing or building fails, the URL keeps the
                                            // result of the path rewrite.
                                            try {
                                                val builder = Uri.parse(url).buildUpon()
                                                builder.appendQueryParameter("token", token)
                                                url = builder.build().toString()
                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                    // The group drawable shows while Picasso loads the image.
                                    mPicasso.load(url)
                                        .placeholder(R.drawable.ic_default_group)
                                        .into(getCachedView(R.id.profileImageView) as ShapeableImageView?)
                                }

                                (getCachedView(R.id.profileImageView) as ShapeableImageView?)?.setOnClickListener(OpenGroupContactsClickListener(this))
                            } else {
                                // In a non-group conversation, the first member in the list is
                                // shown as the other person. With no members, the title, avatar
                                // and empty-state texts keep their previous values.
                                if (mViewModel.conversation?.members != null) {
                                    val member = mViewModel.conversation!!.members!!.getOrNull(0)
                                    if (member != null) {
                                        (getCachedView(R.id.emptyStateTitleTextView) as MaterialTextView).text =
                                            getString(R.string.conversations_private_empty_state_title, member.fullName)
                                        (getCachedView(R.id.emptyStateDescriptionTextView) as MaterialTextView).text =
                                            getString(R.string.conversations_private_empty_state_description, member.fullName)
                                        (getCachedView(R.id.titleTextView) as MaterialTextView?)?.text = member.fullName

                                        // Applies the same rewrite and token rule as the group
                                        // image, with the default profile drawable as the
                                        // fallback.
                                        val profileImageUrl = member.profileImageUrl
                                        val token = mDataStorageHelper.getToken() ?: ""
                                        var url = profileImageUrl ?: ""
                                        // Files hosted by the campus site are loaded through the web service with the user's token
                                        if (profileImageUrl != null && profileImageUrl.startsWith("http")) {
                                            if (url.contains("pluginfile.php") && !url.contains("webservice/pluginfile.php")) {
                                                url = url.replace("pluginfile.php", "webservice/pluginfile.php", true)
                                            }
                                            if (url.contains(CampusContentUtils.getBaseUrl()) && Utils.isOnSite(url) && !url.contains("token=$token")) {
                                                try {
                                                    val builder = Uri.parse(url).buildUpon()
                                                    builder.appendQueryParameter("token", token)
                                                    url = builder.build().toString()
                                                } catch (e: Exception) {
                                                }
                                            }
                                        }
                                        // A tap on the avatar opens this member through
                                        // MemberProfileClickListener.
                                        mPicasso.load(url)
                                            .placeholder(R.drawable.ic_default_profile)
                                            .into(getCachedView(R.id.profileImageView) as ShapeableImageView?)
                                        (getCachedView(R.id.profileImageView) as ShapeableImageView?)?.setOnClickListener(MemberProfileClickListener(member, this))
                                    }
                                }
                            }

                            // The star is redrawn on every successful load, because the favourite
                            // flag comes from the loaded conversation.
                            updateFavouriteState(this@ConversationMessagesActivity)

                            // A null or empty message list shows the empty-state layout in place
                            // of the list.
                            if (data.messages.isNullOrEmpty()) {
                                (getCachedView(R.id.emptyStateLayout) as ConstraintLayout).visibility = View.VISIBLE
                                (getCachedView(R.id.recyclerView) as RecyclerView).visibility = View.GONE
                            } else {
                                (getCachedView(R.id.emptyStateLayout) as ConstraintLayout).visibility = View.GONE
                                (getCachedView(R.id.recyclerView) as RecyclerView).visibility = View.VISIBLE
                            }
                        }

                        (getCachedView(R.id.progressBar) as RelativeLayout?)?.visibility = View.GONE
                    }
                    // Only the conversation progress overlay changes; the list keeps whatever it
                    // showed before.
                    Status.LOADING -> {
                        (getCachedView(R.id.progressBar) as RelativeLayout?)?.visibility = View.VISIBLE
                    }
                    else -> {
                        // The exception is handed to the base class's error state, and the overlay
                        // is hidden.
                        showErrorState(t.exception)
                        (getCachedView(R.id.progressBar) as RelativeLayout?)?.visibility = View.GONE
                    }
                }
            }
        })

        // Follows the send request started from the send button and updates the input, spinner and
        // list to match.
        mViewModel.messagesLiveData.observe(this, object : Observer<ViewModelActionState<*>> {
            override fun onChanged(t: ViewModelActionState<*>?) {
                when (t!!.status!!) {
                    Status.SUCCESS -> {
                        // Clears the draft in the view model as well as in the field, so a
                        // restored activity does not bring back a message that was already sent.
                        mViewModel.messageText = ""
                        (getCachedView(R.id.messageTextView) as ResponseTextView?)?.setTitleAndText("", "")
                        (getCachedView(R.id.messageTextView) as ResponseTextView?)?.isEnabled = true

                        // Rebinds the whole list, not a diff, and then scrolls to the bottom row
                        // at position 0.
                        adapter?.notifyDataSetChanged()

                        (getCachedView(R.id.sendProgressBar) as ProgressBar?)?.visibility = View.GONE
                        (getCachedView(R.id.sendImageView) as AppCompatImageView?)?.visibility = View.VISIBLE
                        (getCachedView(R.id.recyclerView) as RecyclerView?)?.scrollToPosition(0)

                        updateFavouriteState(this@ConversationMessagesActivity)
                    }
                    // Disabling the field and removing the send click stops a second send while
                    // one is pending.
                    Status.LOADING -> {
                        (getCachedView(R.id.messageTextView) as ResponseTextView?)?.isEnabled = false
                        (getCachedView(R.id.sendProgressBar) as ProgressBar?)?.visibility = View.VISIBLE
                        (getCachedView(R.id.sendImageView) as AppCompatImageView?)?.visibility = View.INVISIBLE
                        disableSendButton()
                    }
                    else -> {
                        // Shows the state's own message when it has one, and otherwise a generic
                        // error string. The field and send button are then re-enabled so the user
                        // can retry with the same text.
                        if (!t.message.isNullOrEmpty()) {
                            Toast.makeText(this@ConversationMessagesActivity, t.message, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@ConversationMessagesActivity, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                        }

                        (getCachedView(R.id.messageTextView) as ResponseTextView?)?.isEnabled = true
                        (getCachedView(R.id.sendProgressBar) as ProgressBar?)?.visibility = View.GONE
                        (getCachedView(R.id.sendImageView) as AppCompatImageView?)?.visibility = View.VISIBLE
                        enableSendButton()
                    }
                }
            }
        })

        // Follows the favourite toggle started by the star click.
        mViewModel.sendResultLiveData.observe(this, object : Observer<ViewModelActionState<*>> {
            override fun onChanged(t: ViewModelActionState<*>?) {
                when (t!!.status!!) {
                    // Success and failure both redraw the star from conversation.isFavourite, so a
                    // failed request shows the unchanged state.
                    Status.SUCCESS -> updateFavouriteState(this@ConversationMessagesActivity)
                    Status.LOADING -> {
                        (getCachedView(R.id.starImageView) as AppCompatImageView).visibility = View.GONE
                        (getCachedView(R.id.starLayout) as FrameLayout).visibility = View.VISIBLE
                    }
                    else -> updateFavouriteState(this@ConversationMessagesActivity)
                }
            }
        })

        // Opens the conversation by id, falling back to the member id; the third argument is
        // always false here.
        mViewModel.openConversation(conversationId, memberId, false)
    }

    /**
     * With its click listener removed, a tap on the send icon does nothing; the tint only shows
     * the disabled state.
     */
    fun disableSendButton() {
        (getCachedView(R.id.sendImageView) as AppCompatImageView?)?.setOnClickListener(null)
        (getCachedView(R.id.sendImageView) as AppCompatImageView?)?.setColorFilter(disabledColor)
    }

    /**
     * Hides the send spinner, attaches the send click and tints the icon with the accent colour.
     */
    fun enableSendButton() {
        (getCachedView(R.id.sendProgressBar) as ProgressBar).visibility = View.GONE
        (getCachedView(R.id.sendImageView) as AppCompatImageView?)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides the keyboard before anything is checked, so it closes even when nothing is
                // sent.
                hideKeyboard((getCachedView(R.id.messageTextView) as ResponseTextView).getEditText())

                // The emptiness check uses the raw field text, but the trimmed text is what gets
                // sent.
                val text = (getCachedView(R.id.messageTextView) as ResponseTextView).text
                if (text.isNotEmpty()) {
                    val message = text.trim()
                    // LOADING is posted before the request starts, so the messages observer locks
                    // the input at once.
                    mViewModel.messagesLiveData.postValue(ViewModelActionState(Status.LOADING, null, null))
                    val targetConversationId = mViewModel.conversationId
                    // A conversationId of -1 means there is no conversation id to post to, so the
                    // message goes through sendMessageToUser with mViewModel.messageId.
                    if (targetConversationId == -1L) {
                        val compositeDisposable = mViewModel.compositeDisposable
                        val restApiHelper = mViewModel.mRestApiHelper
                        val request = restApiHelper.api.sendMessageToUser(
                            mViewModel.messageId,
                            message,
                            "",
                            "json",
                            "core_message_send_instant_messages"
                        )
                        // Wraps the request with the session store and API, and Observable.create
                        // turns it into the stream that is subscribed below.
                        val retryRequest = AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api)
                        compositeDisposable.addAll(
                            Observable.create(retryRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(MessageSentConsumer(mViewModel, message), ChatErrorCallback<Any>(mViewModel))
                        )
                    } else {
                        // When the conversation exists, the message is posted to it by id.
                        val compositeDisposable = mViewModel.compositeDisposable
                        val restApiHelper = mViewModel.mRestApiHelper
                        compositeDisposable.addAll(
                            restApiHelper.api.sendConversationMessage(
                                targetConversationId,
                                message,
                                "",
                                "json",
                                "core_message_send_messages_to_conversation"
                            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ChatSendCallback<Any>(mViewModel), ChatErrorCallback<Any>(mViewModel))
                        )
                    }
                }
            }
        })

        (getCachedView(R.id.sendImageView) as AppCompatImageView?)?.setColorFilter(accentColor)
    }

    // Looks a view up once and keeps it for later calls
    override fun getCachedView(id: Int): View? {
        // The map is created lazily on the first call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null entry is looked up again on each call, so an id missing from the layout repeats
        // findViewById every time.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /** What the avatar click listeners open their screens from. */
    interface ConversationMembersHandler {
        /**
         * Exposes the activity to the avatar listeners through the observer that implements this
         * interface.
         */
        val activity: ConversationMessagesActivity
    }

    companion object {
        fun createIntent(context: Context, conversationId: Long, memberId: Long, title: String): Intent {
            // The analytics event is logged each time an intent is built, whether or not it is
            // started.
            AnalyticsTracker.firebaseAnalytics.logEvent("chat_view_open", AnalyticsTracker.createItemBundle())
            return Intent(context, ConversationMessagesActivity::class.java)
                .putExtra("INTENT_CONVERSATION_ID", conversationId)
                .putExtra("INTENT_MEMBER_ID", memberId)
                .putExtra("INTENT_TITLE", title)
        }

        /**
         * Sets the star icon from conversation.isFavourite, with a null conversation counting as
         * not favourite. It hides the star layout when the conversation or its id is missing or
         * -1; for example, with no conversation loaded yet, the id falls back to -1 and the layout
         * becomes GONE. The star progress bar is always made invisible.
         */
        private fun updateFavouriteState(groupMessagesActivity: ConversationMessagesActivity) {
            (groupMessagesActivity.getCachedView(R.id.starImageView) as AppCompatImageView).setImageResource(
                if (groupMessagesActivity.mViewModel.conversation != null && groupMessagesActivity.mViewModel.conversation!!.isFavourite) {
                    R.drawable.ic_starred2
                } else {
                    R.drawable.ic_conversation_not_liked
                }
            )
            (groupMessagesActivity.getCachedView(R.id.starImageView) as AppCompatImageView).visibility = View.VISIBLE
            (groupMessagesActivity.getCachedView(R.id.starLayout) as FrameLayout).visibility =
                if ((groupMessagesActivity.mViewModel.conversation?.id ?: -1L) == -1L) View.GONE else View.VISIBLE
            (groupMessagesActivity.getCachedView(R.id.starProgressBar) as ProgressBar).visibility = View.INVISIBLE
        }
    }
}
