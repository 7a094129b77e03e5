/*
 * Shows a member profile, either the signed-in user's own or another member's, chosen by a profile
 * id passed in the launch intent, where 0 means the user's own profile. onCreate pulls Picasso and
 * the session store from the application component and reads the id. setupObservers wires the
 * toolbar, the custom-field list and the click handlers. initViews registers observers on the view
 * model's LiveData and then starts the site-info, member and survey loads. Each request sets a
 * LOADING state, hands its result to a consumer that writes into a LiveData, and the matching
 * observer updates the views. A successful site-info load records the signed-in user id, which
 * then starts the course and user-detail fetches.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.adapter.CourseProfileAdapter
import app.ui.adapter.CustomFieldAdapter
import app.analytics.AnalyticsTracker
import app.analytics.AuthRetryRequest
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.messages.ConfirmContactMapper
import app.messages.DeclineContactMapper
import api.DeviceTokenRemovalMapper
import app.messages.UserIdCallable
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentFileItem
import com.ixletix.online.campus.data.model.CustomField
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import io.intercom.android.sdk.Intercom
import java.util.Locale
import app.campus.listeners.ImagePickerActivity
import app.campus.listeners.OpenUrlClickListener
import app.campus.listeners.PicassoRequestHelper
import app.campus.listeners.ProfileCourseSelectListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import viewmodel.ContactAcceptConsumer
import viewmodel.ContactAcceptErrorConsumer
import viewmodel.ContactRequestErrorConsumer
import viewmodel.ContactRequestSentConsumer
import viewmodel.ConversationErrorObserver
import viewmodel.ConversationIdObserver
import viewmodel.ConversationMemberViewModel
import viewmodel.CourseListErrorCallback
import viewmodel.DeclineContactConsumer
import viewmodel.DeclineContactErrorConsumer
import viewmodel.DeviceTokenRemovedConsumer
import viewmodel.ErrorLogger
import viewmodel.SiteListCallback
import viewmodel.SiteInfoConsumer
import viewmodel.SiteInfoErrorConsumer
import viewmodel.SurveyConfigCompleteListener
import viewmodel.SurveyConfigErrorListener
import viewmodel.SurveyConfigSource
import viewmodel.UploadErrorMessageCallback
import viewmodel.UploadResultCallback
import viewmodel.UserListErrorCallback
import viewmodel.UserListSuccessCallback

/**
 * The picked image reaches onImageReady, after launchCamera or launchGallery is chosen from the
 * photo popup menu.
 */
class ProfileActivity : ImagePickerActivity(){

    lateinit var mPicasso: Picasso
    lateinit var mDataStorageHelper: SessionStore
    /**
     * Replaced in onCreate by the intent extra, which falls back to 0 when the extra is missing.
     * isOwnProfile treats 0 as the signed-in user's profile.
     */
    private var profileId = -1L
    /**
     * Stays null until site info loads. Until then isOwnProfile can only report true when
     * profileId is 0.
     */
    private var userId: Long? = null
    /**
     * Only built for the user's own profile. The courses observer uses a safe call, so course
     * results are ignored while this is null.
     */
    private var courseAdapter: CourseProfileAdapter? = null
    /**
     * Assigned in createViewModel. ViewModelProvider returns the same instance to this activity
     * across configuration changes.
     */
    lateinit var mViewModel: ConversationMemberViewModel
    /**
     * Created in setupObservers. The user-list observer replaces its fields and refreshes it.
     */
    private lateinit var mAdapter: CustomFieldAdapter
    /**
     * Built in onCreate after super.onCreate has run, and dismissed in onDestroy.
     */
    private lateinit var mMediaPopupMenu: PopupMenu

    override fun getLayoutResId(): Int {
        return R.layout.activity_profile
    }

    /**
     * All observers are registered before the loads at the end are started, so the LOADING states
     * set there already reach them.
     */
    override fun initViews() {
        // Only a SUCCESS status does anything. Failures leave the screen without user details,
        // because the user fetch below is started from here.
        mViewModel.siteInfoLiveData.observe(this, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    userId = it.data?.userId
                    // With the user id now known, an explicit id also counts as the own profile.
                    // For example, profileId 42 with userId 42 gives true.
                    if (isOwnProfile()) {
                        findViewById<MaterialTextView>(R.id.aboutCaption).setText(R.string.profile_about_me)
                        findViewById<MaterialButton>(R.id.logoutButton).apply { visibility = View.VISIBLE }
                        findViewById<RecyclerView>(R.id.coursesList).apply {
                            layoutManager = LinearLayoutManager(this@ProfileActivity)
                            courseAdapter = CourseProfileAdapter(ProfileCourseSelectListener(this@ProfileActivity)).also {
                                adapter = it
                            }
                        }
                        mViewModel.apply {
                            // LOADING is published before the fetch, so the courses observer shows
                            // the progress bar until SiteListCallback or CourseListErrorCallback
                            // writes the outcome.
                            coursesLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                            compositeDisposable.add(
                                userRepository.fetchCourses()
                                    .subscribe(SiteListCallback<Any>(this), CourseListErrorCallback(this))
                            )
                        }
                        findViewById<MaterialCardView>(R.id.supportButton).visibility = View.VISIBLE
                        // Name and avatar come from the site info here. The user-list result can
                        // overwrite them later.
                        it.data?.apply {
                            loadAvatar(userAvatarUrl)
                            findViewById<MaterialTextView>(R.id.profileUsername).text = fullName
                        }
                    }
                    // Runs for every profile, own or not, and only after site info has succeeded.
                    mViewModel.apply {
                        usersLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                        compositeDisposable.add(
                            Observable.defer(UserIdCallable(mRestApiHelper, profileId) as java.util.concurrent.Callable<io.reactivex.ObservableSource<Any>>)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(UserListSuccessCallback(this), UserListErrorCallback(this))
                        )
                    }
                }
                else -> {
                }
            }
        })

        mViewModel.coursesLiveData.observe(this, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    it.data?.apply {
                        // A SUCCESS with null data still hides the progress bar, but leaves the
                        // course container as it was.
                        courseAdapter?.submitVisibleCourses(this)
                        findViewById<LinearLayout>(R.id.coursesContainer).visibility = View.VISIBLE
                    }
                    findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.GONE
                }
                LoadState.LOADING -> findViewById<RelativeLayout>(R.id.progressBar).visibility =
                    View.VISIBLE
                else -> findViewById<RelativeLayout>(R.id.progressBar).visibility =
                    View.GONE
            }
        })
        // Only the first user in the returned list is shown. An empty or null list just hides the
        // progress bar.
        mViewModel.usersLiveData.observe(this, Observer { listWrapper ->
            when (listWrapper.status) {
                LoadState.SUCCESS -> {
                    listWrapper.data?.getOrNull(0)?.apply {
                        loadAvatar(image)
                        findViewById<MaterialTextView>(R.id.profileUsername).text = fullName
                        // The fields are shown in a fixed order: email, then the filtered custom
                        // fields, then the free-text description.
                        val settings = mutableListOf<CustomField>()
                        if (!email.isNullOrEmpty()) {
                            settings.add(
                                CustomField(
                                    "text",
                                    email,
                                    getString(R.string.profile_email),
                                    "email"
                                )
                            )
                        }
                        // City "Cape Town" with country "ZA" gives "Cape Town, South Africa" in an
                        // English default locale. A city without a country leaves the trailing ",
                        // ".
                        var locationText = city?.run {
                            "$this, "
                        } ?: ""

                        country?.apply {
                            locationText += if (isNotEmpty()) {
                                // An empty country code adds nothing. displayCountry renders the
                                // ISO code in the device's default locale.
                                Locale("", this).displayCountry
                            } else {
                                ""
                            }
                        }

                        // No else branch, so an empty location leaves the view in whatever state
                        // it already had.
                        if (locationText.isNotEmpty()) {
                            findViewById<MaterialTextView>(R.id.profileLocation).apply {
                                text = locationText
                                visibility = View.VISIBLE
                            }
                        }

                        customFields?.apply {
                            // Custom fields of these four types are dropped. All other types pass
                            // through to the adapter.
                            settings.addAll(filter {
                                it.type != "googleaddresssearch"
                                        && it.type != "datetime"
                                        && it.type != "phoenixdocument"
                                        && it.type != "netverifyidentityverification"
                            })
                        }

                        if (!description.isNullOrEmpty()) {
                            settings.add(
                                CustomField(
                                    "textarea",
                                    description,
                                    getString(R.string.profile_more_about_me),
                                    "description"
                                )
                            )
                        }
                        // When no field qualifies, the container is untouched and the adapter
                        // keeps any earlier fields.
                        if (settings.isNotEmpty()) {
                            findViewById<LinearLayout>(R.id.aboutContainer).apply {
                                visibility = View.VISIBLE
                            }
                            mAdapter.fields = settings
                            mAdapter.notifyDataSetChanged()
                        }

                    }
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                LoadState.LOADING -> findViewById<RelativeLayout>(R.id.progressBar).visibility =
                    View.VISIBLE
                else -> findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            }
        })
        mViewModel.memberLiveData.observe(this@ProfileActivity, Observer { member ->
            when (member.status) {
                LoadState.SUCCESS -> {
                    // member was already dereferenced for its status, so only data can be null
                    // here.
                    member?.data?.apply {
                        findViewById<MaterialButton>(R.id.messageButton).visibility =
                            if (canMessage) {View.VISIBLE} else {View.GONE}

                        // Name and avatar are filled from the member record only when nothing has
                        // set the name yet. Site-info or user-list data takes priority.
                        if (findViewById<MaterialTextView>(R.id.profileUsername).text.isEmpty()) {
                            findViewById<MaterialTextView>(R.id.profileUsername).text = fullName
                            loadAvatar(profileImageUrl)
                        }
                        // A successful contact request (flagLiveData true) or an existing contact
                        // hides both the add button and the accept/decline row.
                        if (mViewModel.flagLiveData.value?.data == true || isContact) {
                            findViewById<ConstraintLayout>(R.id.acceptLayout).visibility = View.GONE
                            findViewById<MaterialButton>(R.id.addToContactsButton).visibility = View.GONE
                        } else {
                            // Check whether this user has sent a contact request to the logged-in user
                            val meUserId = mViewModel.mDataStorageHelper.getUserId() ?: -1L
                            var fromSelf = false
                            var toMe = false

                            // With meUserId 7 and profileId 42, an entry {userId 42,
                            // requestedUserId 7} sets fromSelf and shows accept/decline. An entry
                            // with userId 7 sets toMe and hides the add button. If the stored id
                            // is missing, -1 matches neither case.
                            contactRequests?.apply {
                                forEach {
                                    if (it.userId == profileId
                                        && meUserId == it.requestedUserId
                                    ) {
                                        fromSelf = true
                                    } else if (it.userId == meUserId) {
                                        toMe = true
                                    }
                                }
                            }

                            if (fromSelf) {
                                findViewById<ConstraintLayout>(R.id.acceptLayout).visibility = View.VISIBLE
                                findViewById<MaterialButton>(R.id.addToContactsButton).visibility = View.GONE
                            } else {
                                findViewById<ConstraintLayout>(R.id.acceptLayout).visibility = View.GONE
                                findViewById<MaterialButton>(R.id.addToContactsButton).visibility = if (toMe) View.GONE else View.VISIBLE
                            }
                        }
                    }
                    // LOADING deliberately changes nothing. The progress bar is only hidden on
                    // success or error.
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                LoadState.LOADING -> {
                }
                LoadState.ERROR -> findViewById<RelativeLayout>(R.id.progressBar).visibility =
                    View.GONE
            }
        })
        mViewModel.flagLiveData.observe(this@ProfileActivity, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    // Once the contact request succeeds, the add button is hidden at once. The
                    // member observer also reads this flag on its next update.
                    findViewById<MaterialButton>(R.id.addToContactsButton).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                LoadState.LOADING -> {
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
            }
        })
        mViewModel.idLiveData.observe(this@ProfileActivity, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    // Navigation needs both the conversation id and an already-loaded member. If
                    // the member data is null, nothing opens and only the progress bar is hidden.
                    it.data?.also { conversationId ->
                        mViewModel.memberLiveData.value?.data?.also {
                            startActivity(
                                ConversationMessagesActivity.createIntent(
                                    this,
                                    conversationId,
                                    it.id,
                                    it.fullName
                                )
                            )
                        }
                    }
                    findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                }
                LoadState.LOADING -> {
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                }
            }
        })

        // Carries the survey URL, which is only requested for the user's own profile. Any
        // non-success status hides the survey entry.
        mViewModel.stringLiveData.observe(this, Observer { textWrapper ->
            when (textWrapper.status) {
                LoadState.SUCCESS -> {
                    textWrapper.data?.apply {
                        // The received value is the URL handed to OpenUrlClickListener, together
                        // with this activity.
                        findViewById<MaterialCardView>(R.id.surveyButton).setOnClickListener(
                            OpenUrlClickListener(
                                this,
                                this@ProfileActivity
                            )
                        )

                        findViewById<LinearLayout>(R.id.surveyContainer).apply {
                            visibility = View.VISIBLE
                        }
                    }
                }
                else -> findViewById<LinearLayout>(R.id.surveyContainer).apply {
                    visibility = View.GONE
                }
            }
        })

        // Tracks the avatar upload started in onImageReady.
        mViewModel.textLiveData.observe(this@ProfileActivity, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    // Replaces the RESULT_CANCELED set in onCreate, so the caller can tell that
                    // the picture changed.
                    setResult(Activity.RESULT_OK)
                    loadAvatar(it.data)
                    findViewById<FrameLayout>(R.id.changeImageProgressLayout).visibility =
                        View.GONE
                }
                LoadState.LOADING -> {
                    findViewById<FrameLayout>(R.id.changeImageProgressLayout).visibility =
                        View.VISIBLE
                }
                LoadState.ERROR -> {
                    Toast.makeText(this@ProfileActivity, it.message, Toast.LENGTH_SHORT)
                        .show()
                    findViewById<FrameLayout>(R.id.changeImageProgressLayout).visibility =
                        View.GONE
                }
            }
        })

        // site info drives the own-profile checks and the follow-up fetches above. The member load
        // feeds memberLiveData.
        mViewModel.apply {
            siteInfoLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
            compositeDisposable.add(
                mRestApiHelper.getSiteInfo()
                    .subscribe(SiteInfoConsumer(this), SiteInfoErrorConsumer(this))
            )
            loadMember(profileId)
            // At this point userId is still unset, so the survey is requested only when the screen
            // was opened with id 0.
            if (isOwnProfile()) {
                compositeDisposable.add(
                    Observable.create(SurveyConfigSource)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SurveyConfigCompleteListener(this), SurveyConfigErrorListener(this))
                )
            }
        }
    }

    /**
     * The instance is also stored in mViewModel, because the observers and click handlers use that
     * field.
     */
    override fun createViewModel(): ConversationMemberViewModel {
        mViewModel =
            ViewModelProvider(this).get(ConversationMemberViewModel::class.java)
        return mViewModel
    }

    /**
     * Builds the toolbar, the list and the click handlers. No LiveData is observed here.
     */
    override fun setupObservers() {
        findViewById<MaterialToolbar>(R.id.topAppBar).apply {
            title = getString(R.string.profile_title)
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        mAdapter = CustomFieldAdapter()

        findViewById<RecyclerView>(R.id.customFields).apply {
            layoutManager = LinearLayoutManager(this@ProfileActivity, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }

        findViewById<MaterialButton>(R.id.messageButton).setOnClickListener {
            mViewModel.apply {
                // postValue queues the LOADING state for the main thread. ConversationIdObserver
                // receives profileId to pick the conversation with this member.
                idLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                compositeDisposable.addAll(
                    mRestApiHelper.getConversations()
                        .subscribe(ConversationIdObserver(this, profileId), ConversationErrorObserver(this))
                )
            }
        }

        findViewById<MaterialButton>(R.id.addToContactsButton).setOnClickListener {
            mViewModel.apply {
                flagLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                val apiHelper = mRestApiHelper
                // Calls createContacts for profileId with the fixed format and function-name
                // arguments. AuthRetryRequest wraps the call with the session store and API.
                val request = apiHelper.api.createContacts(profileId, "", "json", "core_message_create_contacts")
                compositeDisposable.add(
                    Observable.create(AuthRetryRequest(request, apiHelper.sessionStore, apiHelper.api))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ContactRequestSentConsumer(this), ContactRequestErrorConsumer(this))
                )
            }
        }

        // Order matters here: every stored value needed for the request is read before clear()
        // runs, and navigation to login comes last.
        findViewById<MaterialButton>(R.id.logoutButton).setOnClickListener {
            mViewModel.apply {
                // Both the device token and the session token are read here, before clear() below
                // wipes storage, and so is the stored site info (getSiteInfoCached reads it at the
                // call). The removal request gets them as captured values.
                val deviceToken = mDataStorageHelper.getString("DEVICE_TOKEN")
                // When either token is missing, no unregister request is sent and logout
                // continues.
                if (!deviceToken.isNullOrEmpty()) {
                    val token = mDataStorageHelper.getToken()
                    if (token != null) {
                        val apiHelper = mRestApiHelper
                        // Unregister this device's push token before the session is cleared
                        compositeDisposable.add(
                            apiHelper.getSiteInfoCached()
                                .flatMap(DeviceTokenRemovalMapper(apiHelper, deviceToken, token))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeviceTokenRemovedConsumer(this, deviceToken), ErrorLogger)
                        )
                    }
                }
                // An IllegalStateException from the Intercom client is swallowed, so logout still
                // clears storage and navigates.
                try {
                    Intercom.client().logout()
                } catch (e: IllegalStateException) {
                }
                mDataStorageHelper.clear()
                val appContext = context
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
                // The pair replaces the whole task with the login screen.
                appContext.startActivity(Intent(appContext, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            }
        }

        findViewById<MaterialButton>(R.id.declineRequestButton).setOnClickListener {
            mViewModel.apply {
                // LOADING on usersLiveData shows the progress bar through the user-list observer.
                // The decline result is reported by consumers that are given profileId.
                usersLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                val apiHelper = mRestApiHelper
                // The site info is fetched first, and DeclineContactMapper then builds the decline
                // call from it.
                val request = apiHelper.getSiteInfo().flatMap(DeclineContactMapper(apiHelper, profileId))
                compositeDisposable.add(
                    Observable.create(AuthRetryRequest(request, apiHelper.sessionStore, apiHelper.api))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(DeclineContactConsumer(this, profileId), DeclineContactErrorConsumer(this, profileId))
                )
            }
        }

        findViewById<MaterialButton>(R.id.acceptRequestButton).setOnClickListener {
            mViewModel.apply {
                // Same flow as decline: site info first, then ConfirmContactMapper, with the
                // result going to the accept consumers.
                usersLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
                val apiHelper = mRestApiHelper
                val request = apiHelper.getSiteInfo().flatMap(ConfirmContactMapper(apiHelper, profileId))
                compositeDisposable.add(
                    Observable.create(AuthRetryRequest(request, apiHelper.sessionStore, apiHelper.api))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ContactAcceptConsumer(this, profileId), ContactAcceptErrorConsumer(this, profileId))
                )
            }
        }

        findViewById<MaterialCardView>(R.id.supportButton).setOnClickListener {
            startActivity(Intent(this, SchoolSupportActivity::class.java))
        }
        // Only a screen opened with id 0 can change the picture. An own profile opened by explicit
        // id hides the control.
        if (profileId == 0L) {
            findViewById<FrameLayout>(R.id.changeImageLayout).setOnClickListener {
                mMediaPopupMenu.show()
            }
        } else {
            findViewById<FrameLayout>(R.id.changeImageLayout).visibility = View.GONE
        }
        // Giving the overlay a click listener makes it consume taps, so views underneath cannot be
        // pressed while an upload runs.
        findViewById<FrameLayout>(R.id.changeImageProgressLayout).setOnClickListener(NoOpClickListener)
    }

    /**
     * A single shared, stateless listener whose only job is to absorb clicks.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Picasso and the session store are taken from the application component before
        // super.onCreate runs.
        OnlineCampusApplication.appComponent.apply {
            mPicasso = picassoProvider.get()
            mDataStorageHelper = sessionStoreProvider.get()
        }
        // The id is read before super.onCreate, so it is already set by the time any setup runs.
        profileId = intent.getLongExtra(EXTRA_PROFILE_ID, 0L)
        super.onCreate(savedInstanceState)

        mMediaPopupMenu = PopupMenu(this, findViewById<FrameLayout>(R.id.changeImageLayout))
        mMediaPopupMenu.menuInflater.inflate(R.menu.menu_post_photo_popup, mMediaPopupMenu.menu)

        // The take-photo item opens the camera and any other item opens the gallery. The lambda's
        // return value, which tells the menu whether the click was handled, comes from
        // onOptionsItemSelected.
        mMediaPopupMenu.setOnMenuItemClickListener {
            if (it != null) {
                when (it.itemId) {
                    R.id.media_take_photo -> launchCamera()
                    else -> launchGallery()
                }
            }
            onOptionsItemSelected(it)
        }

        // The default result. The avatar observer switches it to RESULT_OK after a successful
        // upload.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onDestroy() {
        // Closes the popup if it is showing, so it does not outlive the activity's window.
        mMediaPopupMenu.dismiss()
        super.onDestroy()
    }

    /**
     * The picked file is uploaded with uploadDraftFile and draft id 0. The LOADING state shows the
     * overlay until the upload callbacks post the new URL or an error message.
     */
    override fun onImageReady(file: ContentFileItem) {
        mViewModel.apply {
            textLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            compositeDisposable.add(
                mRestApiHelper.uploadDraftFile(file, 0L)
                    .subscribe(UploadResultCallback(this), UploadErrorMessageCallback(this))
            )
        }
    }

    /**
     * True for id 0, or when the loaded user id equals profileId. A null userId never matches a
     * real id.
     */
    private fun isOwnProfile(): Boolean {
        if (profileId == 0L || userId == profileId) {
            return true
        }

        return false
    }

    /**
     * A null or empty URL shows the bundled default image. Any other URL shows that default as a
     * placeholder while loading.
     */
    private fun loadAvatar(url: String?) {
        if (url.isNullOrEmpty()) {
            mPicasso.load(R.drawable.ic_default_profile)
                .into(findViewById<ShapeableImageView>(R.id.profileImage))
        } else {
            val cookie = mDataStorageHelper.getToken()

            PicassoRequestHelper.applyOptions(
                mPicasso.load(if (url.startsWith("http") && cookie != null) {
                    Utils.addTokenToUrl(url, cookie)
                } else {
                    url
                }).placeholder(R.drawable.ic_default_profile)
            ).into(findViewById<ShapeableImageView>(R.id.profileImage))
        }
    }

    companion object {
        const val EXTRA_PROFILE_ID = "EXTRA_PROFILE_ID"

        /**
         * The analytics event is logged every time an intent is built, even if the caller never
         * starts it.
         */
        fun createIntent(context: Context, profileId: Long): Intent {
            AnalyticsTracker.firebaseAnalytics.logEvent("profile_view_open", AnalyticsTracker.createItemBundle())
            return Intent(context, ProfileActivity::class.java).apply {
                putExtra(EXTRA_PROFILE_ID, profileId)
            }
        }

    }
}
