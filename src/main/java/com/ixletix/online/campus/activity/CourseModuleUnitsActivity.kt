/*
 * Shows the units of one course module as a searchable list, under a header with the module's
 * name, summary, hidden marker and availability note, and a toolbar titled with the course's short
 * name. The course and module ids come from the launching intent and are read before the base
 * class's onCreate runs. initViews attaches observers to four view-model results and then asks the
 * view model to load the course, the module's units and the module. The search box and
 * pull-to-refresh both feed new requests back into the same view model. The adapter's item count
 * and the view model's searchQuery together decide which empty-state message is shown.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.analytics.SchoolRepository
import app.ui.adapter.CourseModuleAdapter
import app.ui.adapter.HtmlUtils
import viewmodel.BaseViewModel
import viewmodel.CourseModuleUnitsViewModel
import viewmodel.CourseModulesCallable
import viewmodel.ListResultCallback

/**
 * The base class supplies the layout id through getLayoutResId and the view model through
 * createViewModel, and calls setupObservers and initViews as hooks; this activity fills in those
 * hooks.
 */
class CourseModuleUnitsActivity : BaseEmptyStateActivity() {
    
    private lateinit var viewModel: CourseModuleUnitsViewModel
    private lateinit var adapter: CourseModuleAdapter
    private var units: List<CourseModuleUnit> = ArrayList()
    /**
     * Both ids stay 0 when the intent lacks the extra, because 0 is the default passed to
     * getLongExtra.
     */
    private var courseId: Long = 0
    private var moduleId: Long = 0

    /**
     * The created instance is also stored in the lateinit field, which initViews, refreshData and
     * applyFilter read without a null check.
     */
    override fun createViewModel(): BaseViewModel {
        viewModel = ViewModelProvider(this)[CourseModuleUnitsViewModel::class.java]
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ids are read before super.onCreate so they are already set for anything the base
        // class runs during that call.
        courseId = intent.getLongExtra("INTENT_COURSE_ID", 0)
        moduleId = intent.getLongExtra("INTENT_MODULE_ID", 0)
        super.onCreate(savedInstanceState)
    }

    override fun setupObservers() {
        val topAppBar = findViewById<MaterialToolbar>(id.topAppBar)
        // Blank until the courseResult observer sets the course's short name, so no placeholder
        // label shows while the course loads.
        topAppBar?.title = ""

         // The adapter is lateinit and is read by setItems and updateEmptyState, so it must be
         // assigned here before any observer registered in initViews delivers a result.
         adapter = CourseModuleAdapter(object : CourseModuleAdapter.ModuleActionListener {
            override fun onModuleClicked(moduleId: Long) {
            }
            
            // The details screen gets all three ids, so it can find the unit within its module and
            // course.
            override fun onUnitClicked(unitId: Long) {
                val intent = Intent(this@CourseModuleUnitsActivity, CourseModuleUnitDetailsActivity::class.java).apply {
                    putExtra("INTENT_COURSE_ID", courseId)
                    putExtra("INTENT_MODULE_ID", moduleId)
                    putExtra("INTENT_UNIT_ID", unitId)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
            
            override fun onLinkClicked(contentId: Long, title: String?, url: String?) {

                // A link with no URL is content held by the course and opens in ContentActivity.
                // Any non-empty URL goes to an external viewer.
                if(url.isNullOrEmpty()){
                    val intent = ContentActivity.createIntent(this@CourseModuleUnitsActivity,
                        this@CourseModuleUnitsActivity.courseId,
                        contentId, title)
                    intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }else{
                    // Open the link in a Custom Tab, falling back to a plain view intent
                    val context: Context = this@CourseModuleUnitsActivity
                    try {
                        // Builds a plain ACTION_VIEW intent carrying the Custom Tabs session
                        // extra. Browsers that support that extra open the page as a Custom Tab,
                        // and any other viewer treats it as an ordinary view request.
                        val customTabsIntent = Intent(Intent.ACTION_VIEW)
                        if (!customTabsIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                            val bundle = Bundle()
                            bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                            customTabsIntent.putExtras(bundle)
                        }
                        customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                        customTabsIntent.putExtras(Bundle())
                        customTabsIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                        customTabsIntent.data = Uri.parse(url)
                        ContextCompat.startActivity(context, customTabsIntent, null)
                    } catch (e: Exception) {
                        // Reached when the first start throws, for example
                        // ActivityNotFoundException. This retry sends only the URI, with none of
                        // the Custom Tabs extras.
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (ignored: Exception) {
                            // No app can open the link
                        }
                    }
                }
            }
        })

        // The same toolbar found above becomes the action bar, with the up arrow enabled.
        setSupportActionBar(findViewById<MaterialToolbar>(id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CourseModuleUnitsActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@CourseModuleUnitsActivity.adapter
        }

        findViewById<SearchView>(id.search)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                // A query that is blank after trimming brings the header back. The filter still
                // receives the untrimmed text, so a query of two spaces shows the header yet is
                // stored as a non-empty searchQuery.
                override fun onQueryTextChange(s: String?): Boolean {
                    if(s?.trim().isNullOrEmpty()){
                        findViewById<LinearLayoutCompat>(id.header)?.visibility = View.VISIBLE
                        findViewById<SearchView>(id.search).clearFocus()
                    }else{
                        findViewById<LinearLayoutCompat>(id.header)?.visibility = View.GONE
                    }

                    applyFilter(s)
                    // Returning true tells SearchView that the change was handled here.
                    return true
                }

                override fun onQueryTextSubmit(s: String?): Boolean {
                    applyFilter(s)
                    return true
                }


            })

        // Shown at setup. updateEmptyState hides it again only when the unfiltered list turns out
        // to be empty.
        findViewById<MaterialCardView>(id.searchWrapper)?.visibility = View.VISIBLE
        findViewById<SwipeRefreshLayout>(id.swipeToRefresh).setOnRefreshListener {
            refreshData()
        }

        // Tint the hidden-module icon with the school's brand color
        val selectedSchool = SchoolRepository.getSelectedSchool()
        // Runs only when a school is selected and has a brand color. Color.parseColor throws
        // IllegalArgumentException for text it cannot parse.
        selectedSchool?.brandColor?.let { brandColor ->
            val color = android.graphics.Color.parseColor(brandColor)
            findViewById<MaterialCardView>(id.hiddenModuleIcon)?.apply {
                // Set stroke color with 40% opacity
                strokeColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 102) // 40% opacity
                // Set foreground with 20% opacity
                setCardForegroundColor(ColorStateList.valueOf(
                    androidx.core.graphics.ColorUtils.setAlphaComponent(color, 51) // 20% opacity
                ))
            }
        }
    }

    override fun initViews() {
        // LOADING only shows the spinner. Any other status hides it and re-checks the empty state,
        // but only SUCCESS with non-null data replaces the list, so a failed load keeps the items
        // already shown.
        viewModel.moduleUnitsResult.observe(this) { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    findViewById<RelativeLayout>(id.progressBar)?.visibility = View.VISIBLE
                }
                else -> {
                    if (result.status == LoadState.SUCCESS) {
                        (result.data)?.let {
                            units = it // Store original data
                            adapter.setItems(it)
                        }
                    }
                    updateEmptyState()
                    findViewById<RelativeLayout>(id.progressBar)?.visibility = View.GONE
                }
            }
        }
        
        // Filter results arrive here. Unlike the load above, this path leaves the spinner alone
        // and refreshes the empty state only when it has data.
        viewModel.unitsResult.observe(this) { result ->
            if (result.status == LoadState.SUCCESS) {
                (result.data)?.let { units ->
                    adapter.setItems(units)
                    updateEmptyState()
                }
            }
        }

        viewModel.moduleResult.observe(this) { result ->
            if (result.status == LoadState.SUCCESS) {
                result.data?.let { module ->

                    val name = module.name?.trim()
                    val summary = module.summary
                    
                    // The name is trimmed before the emptiness test, so a whitespace-only name
                    // hides the view. A name that is kept is rendered as HTML, reduced to plain
                    // text and trimmed again.
                    if (name.isNullOrEmpty()) {
                        findViewById<MaterialTextView>(id.headerName)?.visibility = View.GONE
                    } else {
                        findViewById<MaterialTextView>(id.headerName)?.text = HtmlUtils.toSpanned(name)?.toString()?.trim()
                        findViewById<MaterialTextView>(id.headerName)?.visibility = View.VISIBLE
                    }

                    if (summary.isNullOrEmpty()) {
                        findViewById<MaterialTextView>(id.headerSubtitle)?.visibility = View.GONE
                    } else {
                        // The summary keeps its spanned formatting, unlike the name, which is
                        // flattened to a string.
                        Utils.setSpannedTextToTextView(summary, findViewById<MaterialTextView>(id.headerSubtitle)!!)
                        findViewById<MaterialTextView>(id.headerSubtitle)?.visibility = View.VISIBLE
                    }
                    // Show/hide hidden module icon based on module visibility
                    if (module.visible != 1) {
                        // Module is hidden
                        findViewById<MaterialCardView>(id.hiddenModuleIcon)?.visibility = View.VISIBLE
                    } else {
                        // Module is visible
                        findViewById<MaterialCardView>(id.hiddenModuleIcon)?.visibility = View.GONE
                    }

                    // Show/hide availability text based on module availability
                    if (!module.availability.isNullOrEmpty()) {
                        // Module has availability text
                        findViewById<MaterialTextView>(id.restrictedModuleText)?.visibility = View.VISIBLE
                        // The availability text is rendered as HTML, and its icon is shown or
                        // hidden together with it.
                        findViewById<MaterialTextView>(id.restrictedModuleText)?.text = HtmlUtils.toSpanned(module.availability)
                        findViewById<MaterialCardView>(id.restrictedModuleIcon)?.visibility = View.VISIBLE
                    } else {
                        // Module has no availability text
                        findViewById<MaterialTextView>(id.restrictedModuleText)?.visibility = View.GONE
                        findViewById<MaterialCardView>(id.restrictedModuleIcon)?.visibility = View.GONE
                    }

                }
            }
        }


        // Only a successful result with data sets the title. Otherwise it stays blank, as set in
        // setupObservers.
        viewModel.courseResult.observe(this) {result ->
            if (result.status == LoadState.SUCCESS) {
                result.data?.let { course ->
                    findViewById<MaterialToolbar>(id.topAppBar)?.title =  HtmlUtils.toSpanned(course.shortName)?.trim()
                }
            }
        }


        // Load data
        viewModel.loadCourse(courseId)
        // The three requests are independent, and each observer updates separate views, so their
        // results may arrive in any order.
        viewModel.loadModuleUnits(courseId, moduleId)
        viewModel.loadModule(courseId, moduleId)
    }
    
    /**
     * The swipe indicator is stopped at once, and the progressBar view driven by moduleUnitsResult
     * shows the reload instead. The course itself is not requested again.
     */
    private fun refreshData() {
        findViewById<SwipeRefreshLayout>(id.swipeToRefresh).isRefreshing = false
        // Drop this course's cached data so that it is loaded again
        if (HtmlUtils.isNetworkAvailable()) {
            // Cached entries for this course are dropped only when the network is available.
            // Offline, the reload below is served from whatever is still cached.
            viewModel.courseModulesRepository.modulesByCourse.remove(courseId)
            viewModel.courseModulesRepository.unitsByCourse.remove(courseId)
        }
        viewModel.loadModuleUnits(courseId, moduleId)
        viewModel.loadModule(courseId, moduleId)
    }
    
    /**
     * A null query becomes "". The query is stored on the view model so updateEmptyState can tell
     * "no data" apart from "no matches".
     */
    private fun applyFilter(query: String?) {
        val filter = query ?: ""
        viewModel.searchQuery = filter
        // defer calls the callable again for each subscription, so the filtering work runs on the
        // io scheduler and not on this thread.
        val source = Observable.defer(CourseModulesCallable(viewModel, filter, courseId, moduleId))
        // Replace any running filter with the new one
        viewModel.disposables.clear()
        viewModel.disposables.add(
            source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ListResultCallback(viewModel))
        )
    }


    /**
     * Decides the empty state from the adapter's current items, which may be full or filtered.
     * With no query and no items, the search card is hidden because there is nothing to search.
     * With a query and no items, it stays visible so the query can be changed.
     */
    private fun updateEmptyState() {
        if (adapter.itemCount == 0) {
            if(viewModel.searchQuery.isEmpty()) {
                findViewById<AppCompatImageView>(id.emptyStateImageView)?.setImageResource(R.drawable.ic_empty_state_units)
                findViewById<MaterialTextView>(id.emptyStateTitleTextView)?.text = getString(R.string.entries_no_data)
                findViewById<MaterialTextView>(id.emptyStateDescriptionTextView)?.text = getString(R.string.no_entries_description)
                findViewById<MaterialCardView>(id.searchWrapper)?.visibility = View.GONE

            }else{

                findViewById<AppCompatImageView>(id.emptyStateImageView)?.setImageResource(R.drawable.ic_empty_state_search_result)
                findViewById<MaterialTextView>(id.emptyStateTitleTextView)?.text = getString(R.string.no_search_results)
                findViewById<MaterialTextView>(id.emptyStateDescriptionTextView)?.text = getString(R.string.no_search_results_description)
                findViewById<MaterialCardView>(id.searchWrapper)?.visibility = View.VISIBLE
            }

            // Update UI for empty state
            findViewById<ConstraintLayout>(id.emptyStateLayout)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(id.recyclerView)?.visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(id.emptyStateLayout)?.visibility = View.GONE
            findViewById<RecyclerView>(id.recyclerView)?.visibility = View.VISIBLE
        }
    }

    /**
     * The base class inflates this layout, and every findViewById above expects its views.
     */
    override fun getLayoutResId(): Int = R.layout.activity_course_module_units

}
