/*
 * Shows one course's modules as a searchable list, with buttons that open the grades and
 * classmates screens, and a policy-acceptance screen that replaces the list when the course
 * requires it. The course id comes from the launching intent, and `viewModel.loadCourse` starts
 * loading. Results come back through four LiveData streams: `modulesState`, `contentState`,
 * `courseState` and `messageState`. Search text builds a deferred RxJava query whose results come
 * back through `contentState`. The `modules` field keeps the last full list so it can be shown
 * again if a filtered query fails. `reloadData` runs on resume, on pull-to-refresh and after a
 * successful `messageState`. When online, it first removes this course's cached entries from the
 * repository.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.adapter.CourseModuleAdapter
import app.ui.adapter.HtmlUtils
import app.analytics.AnalyticsTracker
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import listeners.AcceptLinkClickListener
import listeners.AcceptPolicyClickListener
import app.campus.listeners.BaseEmptyStateActivity
import listeners.CoursePolicyClickListener
import listeners.SummaryPolicyClickListener
import org.jsoup.Jsoup
import viewmodel.BaseViewModel
import viewmodel.CourseModulesLoader
import viewmodel.CourseModulesViewModel
import viewmodel.ErrorMessageObserver
import viewmodel.ListResultHandler

class CourseModulesActivity : BaseEmptyStateActivity(), CourseModuleAdapter.ModuleActionListener {

    /**
     * Course id from the "course_id" extra; stays 0 when the extra is missing.
     */
    private var courseId: Long = 0

    /**
     * Last full module list accepted from `modulesState`; `contentState` puts it back into the
     * adapter when a filtered query ends in ERROR.
     */
    private var modules: List<CourseModule> = ArrayList()

    private lateinit var viewModel: CourseModulesViewModel

    private lateinit var adapter: CourseModuleAdapter

    /**
     * Keeps the instance in `viewModel` so the observers, the search listener and `reloadData` all
     * use the same ViewModel that `ViewModelProvider` keeps across configuration changes.
     */
    override fun createViewModel(): BaseViewModel {
        viewModel = ViewModelProvider(this).get(CourseModulesViewModel::class.java)
        return viewModel
    }

    override fun getLayoutResId(): Int = R.layout.activity_course_modules

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before delegating to the base `onCreate`, so the id is already set if that call
        // runs the setup hooks below, which pass it to `loadCourse`.
        courseId = intent.getLongExtra("course_id", 0)
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        findViewById<MaterialToolbar>(R.id.topAppBar).title = ""
        setSupportActionBar(findViewById(R.id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = CourseModuleAdapter(this)
        // RecyclerView waits to restore the saved scroll position until the adapter holds items,
        // so an empty first pass does not discard it.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        // The grades and classmates buttons stay hidden until `updateEmptyState` finds a non-empty
        // list, or until the search text is cleared.
        findViewById<ConstraintLayout>(R.id.buttonsLayout).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CourseModulesActivity, RecyclerView.VERTICAL, false)
            adapter = this@CourseModulesActivity.adapter
        }

        findViewById<SearchView>(R.id.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = true

            // A blank query brings back the buttons and pull-to-refresh, and a non-blank one
            // disables refresh. The trim only affects these toggles: "  " counts as blank here,
            // but the untrimmed "  " is still stored and sent as the filter.
            override fun onQueryTextChange(newText: String?): Boolean {
                val text = newText?.trim()
                if (text.isNullOrEmpty()) {
                    findViewById<ConstraintLayout>(R.id.buttonsLayout).visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isEnabled = true
                    findViewById<SearchView>(R.id.search).clearFocus()
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isEnabled = false
                }

                val filter = newText ?: ""
                viewModel.filterText = filter
                // The loader does not run until subscription. The query then runs on the io
                // scheduler and is delivered on the main thread to `ListResultHandler`, with
                // errors going to `ErrorMessageObserver`.
                val source = Observable.defer(CourseModulesLoader<Any>(viewModel, filter, courseId))
                // Drops any earlier filter query before starting the new one
                viewModel.disposables.clear()
                viewModel.disposables.add(
                    source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ListResultHandler<Any>(viewModel), ErrorMessageObserver(viewModel))
                )
                return true
            }
        })

        findViewById<MaterialButton>(R.id.openGroups).setOnClickListener {
            val courseId = this@CourseModulesActivity.courseId
            // Reads the toolbar title, which `courseState` sets to the short name. Before the
            // course has loaded, it is still the "" set in `initViews`.
            val courseTitle = findViewById<MaterialToolbar>(R.id.topAppBar).title.toString()
            AnalyticsTracker.firebaseAnalytics.logEvent("grades_view_open", AnalyticsTracker.createItemBundle())
            val intent = Intent(this@CourseModulesActivity, GradesModulesActivity::class.java)
            intent.putExtra("INTENT_COURSE_ID", courseId)
            intent.putExtra("INTENT_COURSE_TITLE", courseTitle)
            startActivity(intent)
        }

        findViewById<MaterialButton>(R.id.openRoster).setOnClickListener {
            val courseId = this@CourseModulesActivity.courseId
            AnalyticsTracker.firebaseAnalytics.logEvent("classmates_view_open", AnalyticsTracker.createItemBundle())
            val intent = Intent(this@CourseModulesActivity, CourseClassmatesActivity::class.java)
            intent.putExtra("EXTRA_COURSE_ID", courseId)
            startActivity(intent)
        }

        // Pull-to-refresh goes through the same path as `onResume`.
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener { reloadData() }
    }

    override fun setupObservers() {
        // Three outcomes for a successful load. An empty list shows the course-terms acceptance
        // screen. A single module whose summary mentions course_policy.php shows that summary as a
        // policy screen. Any other list is saved and shown. Both policy screens hide search and
        // the buttons and return early.
        viewModel.modulesState.observe(this, Observer {
            when (it.status) {
                LoadState.LOADING -> {
                    findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    return@Observer
                }
                LoadState.SUCCESS -> {
                    val data = it.data
                    if (data != null) {
                        if (data.isEmpty()) {
                            showEmptyState(
                                R.drawable.ic_empty_state_entries,
                                getString(R.string.course_terms),
                                HtmlUtils.fromHtml(getString(R.string.course_terms_review)) ?: ""
                            )
                            findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView)?.setOnClickListener(CoursePolicyClickListener(this))
                            // The path is appended straight to the base URL with no separator
                            // added, so the base must already end with one. For example, course 42
                            // gives course_id=42, with policy_id always 1.
                            val acceptUrl = CampusContentUtils.getBaseUrl().let { baseUrl ->
                                "${baseUrl}local/exampleorg/course_policy.php?course_id=${courseId}&policy_id=1"
                            }
                            findViewById<MaterialButton>(R.id.emptyStateButton)?.setOnClickListener(AcceptPolicyClickListener(acceptUrl, this))
                            findViewById<MaterialButton>(R.id.emptyStateButton).setText(R.string.accept)
                            findViewById<MaterialButton>(R.id.emptyStateButton).visibility = View.VISIBLE
                            findViewById<MaterialTextView>(R.id.requireAuth).visibility = View.VISIBLE
                            findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.buttonsLayout).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                            return@Observer
                        }

                        // Only a list of exactly one module is checked for an embedded policy
                        // link; with two or more modules, the same summary is shown as an ordinary
                        // list item.
                        if (data.size == 1) {
                            val summary = data[0].summary
                            if (summary != null && summary.contains("course_policy.php")) {
                                showEmptyState(
                                    R.drawable.ic_empty_state_entries,
                                    data[0].name ?: "",
                                    HtmlUtils.fromHtml(data[0].summary) ?: ""
                                )
                                findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView)?.setOnClickListener(SummaryPolicyClickListener(this))
                                // Jsoup parses the summary HTML and takes the `href` value of the
                                // first element that has one.
                                val url = Jsoup.parse(data[0].summary).getElementsByAttribute("href").firstOrNull()?.attr("href")
                                // If no link is found, the accept button gets no listener, text or
                                // visibility change here.
                                if (url != null) {
                                    findViewById<MaterialButton>(R.id.emptyStateButton)?.setOnClickListener(AcceptLinkClickListener(url, this))
                                    findViewById<MaterialButton>(R.id.emptyStateButton).setText(R.string.accept)
                                    findViewById<MaterialButton>(R.id.emptyStateButton).visibility = View.VISIBLE
                                }
                                findViewById<MaterialTextView>(R.id.requireAuth).visibility = View.VISIBLE
                                findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.GONE
                                findViewById<ConstraintLayout>(R.id.buttonsLayout).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                                return@Observer
                            }
                        }
                        // Stored before filling the adapter so a later failed search can show this
                        // list again.
                        modules = data
                        adapter.setItems(data)
                    }
                    // Also runs when `data` is null, so the screen falls back to the empty or list
                    // state based on whatever the adapter already holds.
                    updateEmptyState()
                }
                // A failed module load shows the error empty state and hides every control except
                // the empty state itself.
                LoadState.ERROR -> {
                    showEmptyStateRes(
                        R.drawable.ic_empty_state_error,
                        R.string.course_enrol_error,
                        R.string.courses_empty_state_description
                    )
                    findViewById<MaterialButton>(R.id.emptyStateButton).visibility = View.GONE
                    findViewById<MaterialTextView>(R.id.requireAuth).visibility = View.GONE
                    findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.buttonsLayout).visibility = View.GONE
                }
                else -> {}
            }
            // Reached only by the SUCCESS list path, ERROR and other statuses. LOADING and both
            // policy branches return before this line.
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
        })
        // Carries search results. SUCCESS replaces the adapter items with the filtered list, and
        // ERROR restores the last full list.
        viewModel.contentState.observe(this, Observer {
            if (it.status == LoadState.SUCCESS) {
                val data = it.data
                if (data != null) {
                    adapter.setItems(data)
                    updateEmptyState()
                }
            }
            if (it.status == LoadState.ERROR) {
                adapter.setItems(modules)
                updateEmptyState()
            }
        })
        viewModel.courseState.observe(this, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    val data = it.data
                    if (data != null) {
                        // Full and short names may contain HTML and are converted with
                        // `HtmlUtils.fromHtml`. A null name clears the field.
                        findViewById<MaterialTextView>(R.id.courseName).text = data.fullName?.let { text -> HtmlUtils.fromHtml(text) }
                        findViewById<MaterialToolbar>(R.id.topAppBar).title = data.shortName?.let { text -> HtmlUtils.fromHtml(text) }
                        // Grades stay visible when `isNeedShowGrades` is true or null; only an
                        // explicit false hides them.
                        findViewById<MaterialButton>(R.id.openGroups).visibility = if (data.isNeedShowGrades == false) View.GONE else View.VISIBLE
                    }
                }
                LoadState.ERROR -> {
                    // Without course details the screen cannot work, so it shows the message and
                    // closes.
                    Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                    finish()
                }
                else -> {}
            }
        })
        // After a successful message action, the modules are reloaded. Any status other than
        // LOADING or SUCCESS brings back the empty-state layout and hides the spinner.
        viewModel.messageState.observe(this, Observer {
            when (it.status) {
                LoadState.LOADING -> {
                    findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                }
                LoadState.SUCCESS -> {
                    reloadData()
                }
                else -> {
                    findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
            }
        })
        // First load, started after all four observers are registered.
        viewModel.loadCourse(courseId)
    }

    /**
     * Stops the refresh spinner right away. When the network is available, it removes this
     * course's cached modules and units from the repository maps before calling `loadCourse`;
     * offline, those cached entries are kept.
     */
    private fun reloadData() {
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
        if (HtmlUtils.isNetworkAvailable()) {
            val repository = viewModel.mCourseModulesRepositoryImpl
            repository.modulesByCourse.remove(courseId)
            repository.unitsByCourse.remove(courseId)
        }
        viewModel.loadCourse(courseId)
    }

    private fun updateEmptyState() {
        // With an empty adapter and no filter, the units empty state is shown and search is
        // hidden. With an active filter, search stays visible so the query can be edited.
        if (adapter.itemCount == 0) {
            if (viewModel.filterText.isEmpty()) {
                showEmptyStateRes(
                    R.drawable.ic_empty_state_units,
                    R.string.course_empty_state_title,
                    R.string.no_entries_description
                )
                findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.GONE
            } else {
                showEmptyStateRes(-1, -1, -1)
                findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.VISIBLE
            }
        } else {
            findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.buttonsLayout).visibility = View.VISIBLE
        }
    }

    /**
     * The module list serves as the header view passed to the base activity.
     */
    override fun getHeaderView(): View = findViewById(R.id.recyclerView)

    /**
     * Opens the units screen for the tapped module, passing both the course id and the module id.
     */
    override fun onModuleClicked(moduleId: Long) {
        val intent = Intent(this, CourseModuleUnitsActivity::class.java)
        intent.putExtra("INTENT_COURSE_ID", courseId)
        intent.putExtra("INTENT_MODULE_ID", moduleId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Unit taps from the adapter are ignored on this screen.
     */
    override fun onUnitClicked(unitId: Long) = Unit

    /**
     * Content links open through `ContentActivity.createIntent` with this course id, the layout id
     * and the URL; the title is not passed on.
     */
    override fun onLinkClicked(layoutId: Long, url: String?, title: String?) {
        val intent = ContentActivity.createIntent(this, courseId, layoutId, url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Only reloads when no search is active, so returning to the screen does not overwrite
        // filtered results with the full list.
        if (findViewById<SearchView>(R.id.search).query.isEmpty()) {
            reloadData()
        }
    }

    companion object {

        /**
         * Logs "course_view_open" each time an intent is built, even if it is never started. The
         * "course_id" key must match the one read in `onCreate`.
         */
        fun createIntent(context: Context, courseId: Long): Intent {
            AnalyticsTracker.firebaseAnalytics.logEvent("course_view_open", AnalyticsTracker.createItemBundle())
            val intent = Intent(context, CourseModulesActivity::class.java)
            intent.putExtra("course_id", courseId)
            return intent
        }
    }
}
