/*
 * Shows the units of one module as a searchable list and opens the content screen for a tapped
 * unit. onCreate takes the course id, module id and title from the intent, createViewModel binds
 * an activity-scoped GradesSearchViewModel2, and initViews starts one load per view model and then
 * observes unitsResult. The observer switches between the progress bar, the list, the empty state
 * and the error state, and setupObservers prepares the toolbar, adapter, search box and default
 * empty-state texts. mAdapter is assigned only in setupObservers, so that method must have run
 * before a SUCCESS state arrives, or the lateinit read throws.
 */
package com.ixletix.online.campus.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ViewModelActionState
import app.campus.listeners.BaseEmptyStateActivity
import app.ui.adapter.GradesUnitAdapter
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.GradesUnitItem
import com.ixletix.online.campus.utils.LoadState
import viewmodel.BaseViewModel
import viewmodel.GradesModuleLookupConsumer
import viewmodel.GradesSearchViewModel2
import viewmodel.UnitErrorCallback

class GradesUnitsActivity : BaseEmptyStateActivity() {
    private var moduleId: String = ""
    private var courseId: Long = 0
    private lateinit var mViewModel: GradesSearchViewModel2
    private  lateinit var mAdapter: GradesUnitAdapter
    private var title: String? = null


    override fun getLayoutResId(): Int = R.layout.activity_grades

    override fun getHeaderView(): View? = findViewById(id.recyclerView)

    override fun initViews() {
        // The units are only requested once per view model
        if (mViewModel.moduleId == -1L) {
            mViewModel.moduleId = courseId
            mViewModel.selectedModuleId = moduleId
            // LOADING is set before subscribing so that the progress bar appears before any
            // result.
            mViewModel.unitsResult.value = ViewModelActionState(LoadState.LOADING, null, null)
            // The course's module items are loaded, and the success consumer is handed this
            // screen's module id; the subscription lives in the view model's compositeDisposable.
            mViewModel.compositeDisposable.add(
                mViewModel.gradesRepository.loadModuleItems(courseId)
                    .subscribe(GradesModuleLookupConsumer<Any>(mViewModel, moduleId), UnitErrorCallback<Any>(mViewModel))
            )
        }

        mViewModel.unitsResult.observe(this, Observer {
            when {
                it.status == LoadState.LOADING -> {
                    findViewById<RelativeLayout>(id.progressBar).visibility = View.VISIBLE
                }
                it.status == LoadState.SUCCESS -> {
                    // A null list keeps the adapter's earlier rows, and those rows then decide the
                    // empty check below.
                    val list = it.data as List<*>?
                    list?.let {
                        val models = list
                        // The adapter's own list is cleared and refilled rather than replaced, so
                        // a later empty list really empties the screen.
                        mAdapter.items.clear()
                        mAdapter.items.addAll(models as List<GradesUnitItem>)
                        mAdapter.notifyDataSetChanged()
                    }

                    // If there are no rows and the query is "", the grade_no_data empty state is
                    // shown and the search card is hidden. If the query is "x" and nothing
                    // matches, showEmptyStateRes gets -1 three times and the card stays visible so
                    // the query can be changed.
                    if (mAdapter.itemCount == 0) {
                        if (mViewModel.searchQuery.isEmpty())
                            showEmptyStateRes(
                                R.drawable.ic_empty_state_entries,
                                R.string.grade_no_data,R.string.no_entries_description)
                            .also{ findViewById<MaterialCardView>(id.searchWrapper).visibility = View.GONE }
                        else
                            showEmptyStateRes(-1,-1,-1)
                                .also{ findViewById<MaterialCardView>(id.searchWrapper).visibility = View.VISIBLE }
                    } else {
                        findViewById<ConstraintLayout>(id.emptyStateLayout).visibility = View.GONE
                        findViewById<RecyclerView>(id.recyclerView).visibility = View.VISIBLE
                    }
                    findViewById<RelativeLayout>(id.progressBar).visibility= View.GONE
                }
                else ->{
                     // Any status other than LOADING or SUCCESS is treated as an error, and the
                     // progress bar is hidden after the error state is shown.
                     showErrorState(it.exception)
                     findViewById<RelativeLayout>(id.progressBar).visibility= View.GONE
                }
            }
        })
    }


    override fun setupObservers() {
        title?.let{
            // Unlike the module screen, this title from the intent is shown as it is, with no HTML
            // conversion; units_title is the fallback.
            findViewById<MaterialToolbar>(id.topAppBar).title = it
        } ?: run {
            findViewById<MaterialToolbar>(id.topAppBar).setTitle(R.string.units_title)
        }

        setSupportActionBar(findViewById(id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mAdapter = GradesUnitAdapter(object : GradesUnitAdapter.GradesUnitListener {
            override fun onUnitClick(unit: GradesUnitItem) {
                // A tap on a unit whose id is zero or below does nothing.
                if (unit.id <= 0)
                    return
                val intent: Intent = ContentActivity.createIntent(this@GradesUnitsActivity,courseId,unit.id,unit.name)
                // Assigning flags replaces any flags that createIntent may have set rather than
                // adding to them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        findViewById<RecyclerView>(id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@GradesUnitsActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@GradesUnitsActivity.mAdapter
        }

        // Each text change and each submit is passed to the view model's search; returning false
        // leaves the SearchView's default handling in place.
        findViewById<SearchView>(id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.let{
                    mViewModel.search(it,true)
                }

                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let{
                    mViewModel.search(it,false)
                    // Submitting an empty query also hides the keyboard.
                    if(query.isEmpty())
                        hideKeyboard(findViewById<SearchView>(id.searchView))
                }
                return false
            }
        })
        // Default empty-state image and title are set here and the description is cleared, before
        // any result is observed.
        findViewById<AppCompatImageView>(id.emptyStateImageView).setImageResource(R.drawable.ic_empty_state_entries)
        findViewById<MaterialTextView>(id.emptyStateTitleTextView).setText(R.string.grades_empty)
        findViewById<MaterialTextView>(id.emptyStateDescriptionTextView).text=""
        // The view model's saved query is restored into the box without submitting it.
        findViewById<SearchView>(id.searchView).setQuery(mViewModel.searchQuery,false)

    }

    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this).get(GradesSearchViewModel2::class.java)
        return mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate so they are set for any hook the base class
        // calls from it; a missing course id becomes 0 and a missing module id becomes "".
        courseId = intent.getLongExtra("INTENT_COURSE_ID", 0L)
        moduleId = intent.getStringExtra("INTENT_MODULE_ID") ?: ""
        title = intent.getStringExtra("INTENT_TITLE")
        super.onCreate(savedInstanceState)
    }

}
