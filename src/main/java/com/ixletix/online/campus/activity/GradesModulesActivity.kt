/*
 * Shows one course's modules as a searchable list and opens the unit screen for a tapped module.
 * onCreate reads the course id and title from the launching intent, createViewModel binds an
 * activity-scoped GradesSearchViewModel, and initViews starts the module load at most once per
 * view model and then observes gradesResult. The observer switches between the progress bar, the
 * list, the empty state and the error state according to the LoadState, while setupObservers
 * builds the toolbar, adapter and search box. mAdapter is assigned only in setupObservers, so that
 * method must have run before a SUCCESS state reaches the observer, or the lateinit read throws.
 */
package com.ixletix.online.campus.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import app.campus.listeners.BaseEmptyStateActivity
import app.ui.adapter.GradesModuleAdapter
import app.ui.adapter.HtmlUtils
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.GradesModuleItem
import com.ixletix.online.campus.utils.LoadState
import viewmodel.BaseViewModel
import viewmodel.ErrorStatusConsumer
import viewmodel.GradesSearchViewModel
import viewmodel.GradesSuccessConsumer

class GradesModulesActivity : BaseEmptyStateActivity() {
    private  lateinit var mAdapter: GradesModuleAdapter
    private var courseId: Long = 0
    private lateinit var mViewModel: GradesSearchViewModel
    private var courseTitle: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_grades

    override fun getHeaderView(): View? = findViewById(id.recyclerView)

    override fun initViews() {
        // The modules are only requested once per view model
        if (mViewModel.courseId == -1L) {
            mViewModel.courseId = courseId
            // LOADING is set before subscribing so that the observer shows the progress bar first;
            // assigning value directly must happen on the main thread.
            mViewModel.gradesResult.value = ViewModelActionState(LoadState.LOADING, null, null)
            // The subscription goes into the view model's compositeDisposable, so it belongs to
            // the view model rather than to this activity instance.
            mViewModel.compositeDisposable.add(
                mViewModel.gradesRepository.loadModuleItems(courseId)
                    .subscribe(GradesSuccessConsumer<Any>(mViewModel), ErrorStatusConsumer(mViewModel))
            )
        }

        mViewModel.gradesResult.observe(this, Observer {
            when {
                it.status == LoadState.LOADING -> {
                    findViewById<RelativeLayout>(id.progressBar).visibility = View.VISIBLE
                }
                it.status == LoadState.SUCCESS -> {
                    // A null list leaves the adapter's earlier rows in place, and the item-count
                    // check below then applies to those rows.
                    val list = it.data as List<*>?
                    list?.let {
                        val models = list
                        mAdapter.grades = models as List<GradesModuleItem>
                        mAdapter.notifyDataSetChanged()
                    }

                    // If there are no rows and the query is "", the grade_no_data empty state is
                    // shown and the search card is hidden. If the query is "abc" and nothing
                    // matches, showEmptyStateRes gets -1 for all three arguments and the card
                    // stays visible so the query can be edited.
                    if (mAdapter.itemCount == 0) {
                        if (mViewModel.query.isEmpty())
                            showEmptyStateRes(
                                R.drawable.ic_empty_state_entries,
                                R.string.grade_no_data,R.string.no_entries_description)
                               .also{ findViewById<MaterialCardView>(id.searchWrapper).visibility = View.GONE }
                        else
                            showEmptyStateRes(-1,-1,-1)
                               .also { findViewById<MaterialCardView>(id.searchWrapper).visibility = View.VISIBLE }
                    } else {
                        findViewById<ConstraintLayout>(id.emptyStateLayout).visibility = View.GONE
                        findViewById<RecyclerView>(id.recyclerView).visibility = View.VISIBLE
                    }
                    findViewById<RelativeLayout>(id.progressBar).visibility= View.GONE
                }
                else ->{
                    showErrorState(it.exception)
                    findViewById<RelativeLayout>(id.progressBar).visibility= View.GONE
                }
            }
        })
    }


    override fun setupObservers() {
        courseTitle?.let{
            // The course title passes through HtmlUtils.fromHtml; when the intent has no title,
            // the fixed modules_title string is used instead.
            findViewById<MaterialToolbar>(id.topAppBar).title = HtmlUtils.fromHtml(it)
        } ?: run{
            findViewById<MaterialToolbar>(id.topAppBar).setTitle(R.string.modules_title)
        }

        setSupportActionBar(findViewById(id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mAdapter = GradesModuleAdapter(object : GradesModuleAdapter.GradesModuleListener {
            override fun onModuleClick(moduleItem: GradesModuleItem, title: String) {
                val moduleId = moduleItem.id
                AnalyticsTracker.firebaseAnalytics.logEvent("grade_view_open", AnalyticsTracker.createItemBundle())
                val intent = Intent(this@GradesModulesActivity, GradesUnitsActivity::class.java)
                // These extra keys are the ones GradesUnitsActivity.onCreate reads. It reads
                // INTENT_MODULE_ID with getStringExtra, so the module id only arrives if it was
                // put as a String; otherwise it falls back to "".
                intent.putExtra("INTENT_COURSE_ID", courseId)
                intent.putExtra("INTENT_MODULE_ID", moduleId)
                intent.putExtra("INTENT_TITLE", title)
                startActivity(intent)
            }

        })

        findViewById<RecyclerView>(id.recyclerView).apply {
             layoutManager = LinearLayoutManager(this@GradesModulesActivity, LinearLayoutManager.VERTICAL, false)
             adapter = this@GradesModulesActivity.mAdapter
        }

        // Every text change and every submit is forwarded to the view model's search, and
        // returning false leaves the SearchView's own handling in place.
        findViewById<SearchView>(id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.let{ mViewModel.search(it,true) }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let{
                    mViewModel.search(it,false)
                    if(query.isEmpty())
                        hideKeyboard(findViewById<SearchView>(id.searchView))

                }
                return false
            }
        })
       // The query held in the view model is written back into the box without being submitted, so
       // a recreated activity shows the same search text.
       findViewById<SearchView>(id.searchView).setQuery(mViewModel.query,false)

    }

    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this).get(GradesSearchViewModel::class.java)
            return mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate so they are already set for any hook the base
        // class calls from it; a missing course id becomes 0.
        courseId = intent.getLongExtra("INTENT_COURSE_ID", 0L)
        courseTitle = intent.getStringExtra("INTENT_COURSE_TITLE")
        super.onCreate(savedInstanceState)
    }

}
