/*
 * Shows a dashboard screen with a welcome line and avatar, a course list, recently accessed items
 * and upcoming calendar events, all fed by a DashboardViewModel taken from the host activity.
 * onAttach obtains the view model, and onViewCreated builds three adapters, binds them to three
 * RecyclerViews and observes four LiveData streams. Each observer switches progress, list and
 * empty-state views by LoadState. onResume and swipe-to-refresh both clear the view model cache
 * and start the three list loads in the same order. Taps open course modules, content items, the
 * full course list or the profile, and a successful profile result triggers a reload.
 */
package com.ixletix.online.campus.fragment.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.activity.CourseModulesActivity
import com.ixletix.online.campus.activity.CoursesActivity
import com.ixletix.online.campus.activity.ProfileActivity
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.utils.LoadState
import app.analytics.AnalyticsTracker
import app.analytics.SessionStore
import app.content.EmptyStateFragment
import app.di.AppComponent
import app.ui.adapter.CalendarEventAdapter
import app.ui.adapter.CourseDashboardAdapter
import app.ui.adapter.CourseListAdapter
import app.ui.adapter.HtmlUtils
import app.ui.adapter.RecentlyAccessedAdapter
import app.ui.campus.ConversationSelectListener
import viewmodel.DashboardViewModel

class DashboardFragment : EmptyStateFragment(), ConversationSelectListener {

    var picasso: Picasso
    var dataStorageHelper: SessionStore

    /**
     * Both helpers are resolved from the application component during construction, before the
     * fragment is attached, so the observers can use them without null checks.
     */
    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        picasso = appComponent.picassoProvider.get()
        dataStorageHelper = appComponent.sessionStoreProvider.get()
    }

    /**
     * Set only in onAttach, and only when an activity is present; it is scoped to the activity, so
     * other fragments of the same activity share this instance. Any use before assignment, such as
     * in onResume, throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DashboardViewModel
    private lateinit var coursesAdapter: CourseListAdapter
    private lateinit var recentlyAccessedAdapter: RecentlyAccessedAdapter
    private lateinit var activityAdapter: CalendarEventAdapter

    /**
     * The layout comes from the com.getsmarter.onlinecampus R class, while view ids below come
     * from this package's R.
     */
    override val layoutResId: Int get() {
        return com.getsmarter.onlinecampus.R.layout.fragment_dasboard
    }

    /**
     * Nothing opens when messageId is null; courseId and messageText may be null and are passed to
     * ContentActivity as they are. The recently accessed adapter calls this directly, and the
     * calendar adapter reaches it through a wrapper.
     */
    override fun onConversationSelected(courseId: Long?, messageId: Long?, messageText: String?) {
        messageId?.let {
            val context = safeContext
            val intent = ContentActivity.createIntent(
                context,
                courseId,
                it,
                messageText
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * The view model must be ready before onViewCreated and onResume, which both dereference it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            viewModel = ViewModelProvider(it)[DashboardViewModel::class.java]
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs each time the fragment comes back to the foreground, including after returning from any
     * activity started here, so the three lists are requested again. The cache is cleared before
     * the loads, the same order the swipe-refresh handler uses.
     */
    override fun onResume() {
        super.onResume()
        viewModel.clearCache()
        viewModel.loadCourses()
        viewModel.loadRecentlyAccessed()
        viewModel.loadCalendarEvents()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialTextView>(R.id.title)
            .setText(com.getsmarter.onlinecampus.R.string.dashboard_title)

        // Initialize adapters
        coursesAdapter = CourseDashboardAdapter(object : CourseListAdapter.CourseClickListener {
            // Opens the modules of the tapped course in a new task.
            override fun onCourseClick(courseId: Long) {
                val context = safeContext
                val intent = CourseModulesActivity.createIntent(context, courseId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        })
        // The fragment itself is the listener, so taps on recently accessed items go straight to
        // onConversationSelected without an analytics event.
        recentlyAccessedAdapter = RecentlyAccessedAdapter(this)
        // Wraps the fragment's handler so calendar taps also log an analytics event. The event is
        // logged even when messageId is null and nothing opens.
        activityAdapter = CalendarEventAdapter(object : ConversationSelectListener {
            override fun onConversationSelected(
                courseId: Long?, messageId: Long?, messageText: String?,
            ) {
                this@DashboardFragment.onConversationSelected(courseId, messageId, messageText)
                AnalyticsTracker.firebaseAnalytics.logEvent(
                    "dashboard_upcoming_tapped",
                    AnalyticsTracker.createItemBundle()
                )
            }

        })

        // Setup RecyclerViews
        requireView().findViewById<RecyclerView>(R.id.activityRecyclerView).apply {
            // apply returns the RecyclerView, so the adapter is assigned after its layout manager
            // is in place.
            layoutManager = LinearLayoutManager(context)
        }.adapter = activityAdapter
        requireView().findViewById<RecyclerView>(R.id.recentlyAccessedRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@DashboardFragment.context)
        }.apply {
            // This horizontal manager replaces the vertical one set just before and is the one the
            // list keeps, so items scroll sideways.
            layoutManager =
                LinearLayoutManager(this@DashboardFragment.context, LinearLayoutManager.HORIZONTAL, false)
        }.adapter = recentlyAccessedAdapter
        requireView().findViewById<RecyclerView>(R.id.coursesRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@DashboardFragment.context)
        }.apply {
            // As with recently accessed items, the course list ends up with a horizontal manager.
            layoutManager =
                LinearLayoutManager(this@DashboardFragment.context, LinearLayoutManager.HORIZONTAL, false)
        }.adapter = coursesAdapter

        // Observe ViewModel data
        viewModel.siteInfoLiveData.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                // The site info load uses the full-screen progress overlay instead of a
                // per-section indicator.
                LoadState.LOADING -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.VISIBLE
                }

                LoadState.SUCCESS -> {
                    val siteInfoResponse = result.data
                    // A null response also lands here, because the safe call yields null, which
                    // isNullOrEmpty treats as empty. The subtitle is then hidden.
                    if (siteInfoResponse?.fullName.isNullOrEmpty()) {
                        requireView().findViewById<MaterialTextView>(R.id.subTitle)
                            ?.visibility = View.GONE
                    } else {
                        // The welcome string is formatted with the name and then parsed as HTML,
                        // so markup in the resource renders as styled text.
                        requireView().findViewById<MaterialTextView>(R.id.subTitle)?.text =
                            HtmlUtils.fromHtml(
                                getString(
                                    com.getsmarter.onlinecampus.R.string.dashboard_welcome,
                                    siteInfoResponse?.fullName
                                )
                            )
                        requireView().findViewById<MaterialTextView>(R.id.subTitle)
                            ?.visibility = View.VISIBLE
                    }

                    val avatarUrl = siteInfoResponse?.userAvatarUrl
                    val token = dataStorageHelper.getToken()
                    // A null avatar leaves imageUrl empty and skips all rewriting.
                    var imageUrl = avatarUrl ?: ""

                    // Rewriting happens only for absolute URLs starting with http (which covers
                    // https) and only when a token is stored.
                    if (avatarUrl != null && avatarUrl.startsWith("http") && token != null) {
                        // Site files are served through the web service endpoint with the user's token
                        if (imageUrl.contains("pluginfile.php") && !imageUrl.contains("webservice/pluginfile.php")) {
                            imageUrl = imageUrl.replace(
                                "pluginfile.php",
                                "webservice/pluginfile.php",
                                ignoreCase = true
                            )
                        }

                        // The token is appended only for URLs containing the campus base URL that
                        // Utils.isOnSite also accepts. The token= check stops it from being added
                        // twice when the server already included it. If parsing fails, the
                        // exception is swallowed and the URL keeps its path rewrite without a
                        // token.
                        if (imageUrl.contains(CampusContentUtils.getBaseUrl()) && Utils.isOnSite(imageUrl) && !imageUrl.contains("token=$token")) {
                            try {
                                val uriBuilder = Uri.parse(imageUrl).buildUpon()
                                uriBuilder.appendQueryParameter("token", token)
                                imageUrl = uriBuilder.build().toString()
                            } catch (e: Exception) {
                            }
                        }
                    }

                    // The default profile drawable shows while the image loads.
                    picasso.load(imageUrl)
                        .placeholder(com.getsmarter.onlinecampus.R.drawable.ic_default_profile)
                        .into(requireView().findViewById<ShapeableImageView>(R.id.profileImage))

                    // The overlay is hidden only after the subtitle and avatar are set.
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.GONE
                }

                else -> {
                    // Any other status, such as ERROR, hides the overlay and leaves the subtitle
                    // and avatar as they were.
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.GONE
                }
            }
        })
        // While courses load, swipe-to-refresh is disabled so a second refresh cannot start. The
        // list stays visible, keeping earlier items on screen, and the empty view is hidden.
        viewModel.coursesLiveData.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    requireView().findViewById<SwipeRefreshLayout>(
                        R.id.swipeToRefresh
                    ).isEnabled = false
                    requireView().findViewById<CircularProgressIndicator>(
                        R.id.coursesProgress
                    ).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(
                        R.id.coursesRecyclerView
                    ).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(
                        R.id.coursesNoData
                    ).visibility = View.GONE
                }

                else -> {
                    // A non-empty success does not make the list visible itself; it relies on the
                    // preceding LOADING state having done so.
                    if (result.status == LoadState.SUCCESS) {
                        if (result.data.isNullOrEmpty()) {
                            requireView().findViewById<RecyclerView>(
                                R.id.coursesRecyclerView
                            ).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(
                                R.id.coursesNoData
                            ).visibility = View.VISIBLE
                        } else {
                            coursesAdapter.submitVisibleCourses(result.data)
                        }
                    }
                    // An error shows the same empty-state layout as an empty result.
                    if (result.status == LoadState.ERROR) {
                        requireView().findViewById<RecyclerView>(
                            R.id.coursesRecyclerView
                        ).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(
                            R.id.coursesNoData
                        ).visibility = View.VISIBLE
                    }
                    // Only the course observer stops the refresh spinner and re-enables swiping.
                    // The pull-to-refresh indicator therefore ends when courses finish, whatever
                    // state the other two lists are in.
                    requireView().findViewById<SwipeRefreshLayout>(
                        R.id.swipeToRefresh
                    ).isRefreshing = false
                    requireView().findViewById<SwipeRefreshLayout>(
                        R.id.swipeToRefresh
                    ).isEnabled = true
                    requireView().findViewById<CircularProgressIndicator>(
                        R.id.coursesProgress
                    ).visibility = View.GONE
                }
            }
        })

        // Follows the course pattern without touching swipe-to-refresh. A non-empty success
        // replaces all adapter items and redraws the whole list.
        viewModel.recentlyAccessedLiveData.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    requireView().findViewById<CircularProgressIndicator>(
                        R.id.recentlyAccessedProgress
                    ).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(
                        R.id.recentlyAccessedRecyclerView
                    ).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(
                        R.id.recentlyAccessedNoData
                    ).visibility = View.GONE
                }

                else -> {
                    if (result.status == LoadState.SUCCESS) {
                        if (result.data.isNullOrEmpty()) {
                            requireView().findViewById<RecyclerView>(
                                R.id.recentlyAccessedRecyclerView
                            ).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(
                                R.id.recentlyAccessedNoData
                            ).visibility = View.VISIBLE
                        } else {
                            // The list reference is handed to the adapter as is, and
                            // notifyDataSetChanged rebinds every row.
                            recentlyAccessedAdapter.items = result.data
                            recentlyAccessedAdapter.notifyDataSetChanged()
                        }
                    }
                    if (result.status == LoadState.ERROR) {
                        requireView().findViewById<RecyclerView>(
                            R.id.recentlyAccessedRecyclerView
                        ).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(
                            R.id.recentlyAccessedNoData
                        ).visibility = View.VISIBLE
                    }
                    requireView().findViewById<CircularProgressIndicator>(
                        R.id.recentlyAccessedProgress
                    ).visibility = View.GONE
                }
            }
        })

        // Calendar events follow the same show, replace and empty pattern as recently accessed
        // items.
        viewModel.calendarEventsLiveData.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    requireView().findViewById<CircularProgressIndicator>(
                        R.id.activitiesProgress
                    ).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(
                        R.id.activityRecyclerView
                    ).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(
                        R.id.activitiesNoData
                    ).visibility = View.GONE
                }

                else -> {
                    if (result.status == LoadState.SUCCESS) {
                        if (result.data.isNullOrEmpty()) {
                            requireView().findViewById<RecyclerView>(
                                R.id.activityRecyclerView
                            ).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(
                                R.id.activitiesNoData
                            ).visibility = View.VISIBLE
                        } else {
                            // The adapter's events are replaced wholesale, then every row is
                            // rebound.
                            activityAdapter.events = result.data
                            activityAdapter.notifyDataSetChanged()
                        }
                    }
                    if (result.status == LoadState.ERROR) {
                        requireView().findViewById<RecyclerView>(
                            R.id.activityRecyclerView
                        ).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(
                            R.id.activitiesNoData
                        ).visibility = View.VISIBLE
                    }
                    requireView().findViewById<CircularProgressIndicator>(
                        R.id.activitiesProgress
                    ).visibility = View.GONE
                }
            }
        })

        // Registered in onViewCreated, while the fragment is still in the CREATED state, which the
        // AndroidX result API allows. Only RESULT_OK triggers reloadData; a cancelled or other
        // result leaves the data as it is.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                                      ActivityResultCallback { result ->
                                          if (result.resultCode == Activity.RESULT_OK) {
                                              viewModel.reloadData()
                                          }
                                      })

        requireView().findViewById<FrameLayout>(R.id.profileLayout).setOnClickListener {
            // Launched through the result launcher rather than startActivity so the profile
            // screen's result reaches the callback above.
            activityResultLauncher.launch(ProfileActivity.createIntent(safeContext, 0))
        }

        // Logs an analytics event before opening the full course list. Unlike the other navigation
        // paths, it does not set FLAG_ACTIVITY_NEW_TASK.
        requireView().findViewById<MaterialTextView>(R.id.allCoursesButton).setOnClickListener {
            val context = safeContext
            AnalyticsTracker.firebaseAnalytics.logEvent(
                "courses_view_open",
                AnalyticsTracker.createItemBundle()
            )
            context.startActivity(Intent(context, CoursesActivity::class.java))
        }

        // Repeats the onResume sequence. The spinner this gesture shows is stopped by the course
        // observer once courses leave LOADING.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            viewModel.clearCache()
            viewModel.loadCourses()
            viewModel.loadRecentlyAccessed()
            viewModel.loadCalendarEvents()
        }
    }

    /**
     * Assigned in onViewCreated; it is only read from the profile click listener, which cannot
     * fire before then.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
}
