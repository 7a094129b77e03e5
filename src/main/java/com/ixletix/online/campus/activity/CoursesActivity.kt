/*
 * Shows a searchable list of courses and opens a course's modules when one is tapped. The base
 * activity's hooks supply the layout and the view model. setupObservers builds the adapter and the
 * search box, and initViews observes two LiveData states on CourseListViewModel and starts the
 * first fetch. The fetch and each search run on the io scheduler and report back on the main
 * thread through callback objects that write into the view model. The observers then map LOADING,
 * SUCCESS and ERROR states onto the progress bar, list, search box and empty state.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.adapter.CourseListAdapter
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.utils.LoadState
import kotlinx.android.synthetic.main.activity_course_modules.*
import app.analytics.ViewModelActionState
import viewmodel.BaseViewModel
import viewmodel.CourseListErrorConsumer
import viewmodel.CourseListSuccessCallback
import viewmodel.CourseListViewModel
import viewmodel.CoursesCallable
import viewmodel.ListForwardCallback

class CoursesActivity : BaseEmptyStateActivity(), CourseListAdapter.CourseClickListener {
    lateinit var mAdapter: CourseListAdapter
    lateinit var mViewModel: CourseListViewModel

    companion object {
        @JvmStatic
        fun searchCourses(coursesActivity: CoursesActivity, query: String?) {
            val viewModel = coursesActivity.mViewModel
            if (query != null) {
                // Run the search and hand its result to the view model.
                val searchSource = Observable.defer(CoursesCallable<Any>(viewModel, query))
                viewModel.disposables.add(
                    searchSource.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ListForwardCallback<Any>(viewModel))
                )
            }
        }
    }

    override fun onCourseClick(courseId: Long) {
        // Assigning flags replaces any flags that createIntent may have set, rather than adding
        // FLAG_ACTIVITY_NEW_TASK to them.
        val intent = CourseModulesActivity.createIntent(
            this, courseId
        ).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        startActivity(intent)
    }

    override fun getLayoutResId() = R.layout.activity_course_modules

    override fun createViewModel(): BaseViewModel {
        // ViewModelProvider(this) returns the same instance across configuration changes.
        // Assigning mViewModel here means the field is usable only after the base class has called
        // createViewModel.
        mViewModel = ViewModelProvider(this)[CourseListViewModel::class.java]
        return mViewModel
    }

    override fun initViews() {
        // The observers read mAdapter, which setupObservers assigns, so that must run before
        // either LiveData delivers a value.
        mViewModel.coursesState.observe(this, Observer { state ->
            if (state.status == LoadState.LOADING) {
                emptyStateLayout.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            } else {
                if (state.status == LoadState.SUCCESS) {
                    state.data?.let { mAdapter.submitVisibleCourses(it) }

                    // Both a null and an empty list lead here and show the course empty state. A
                    // non-empty list only reveals the search box.
                    if (state.data.isNullOrEmpty()) {
                        searchWrapper.visibility = View.GONE

                        emptyStateImageView.setImageResource(R.drawable.ic_empty_state_courses)
                        emptyStateTitleTextView.setText(R.string.dashboard_courses_no_data)
                        emptyStateDescriptionTextView.setText(R.string.dashboard_courses_no_data_description)

                        emptyStateLayout.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        searchWrapper.visibility = View.VISIBLE
                    }
                } else if (state.status == LoadState.ERROR) {
                    // An error reuses whatever image and text the empty-state views already hold.
                    searchWrapper.visibility = View.GONE
                    emptyStateLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
                // The progress bar is hidden for every non-LOADING status, including statuses not
                // handled above.
                progressBar.visibility = View.GONE
            }
        })

        mViewModel.reloadState.observe(this, Observer { state ->
            if (state.status == LoadState.SUCCESS) {
                state.data?.let {
                    mAdapter.submitVisibleCourses(it)

                    // Visibility follows the adapter's count after submission, not the size of the
                    // submitted list.
                    if (mAdapter.itemCount == 0) {
                        emptyStateLayout.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        emptyStateLayout.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                }
            }
        })

        // Mark the list as loading, then fetch the courses from the repository.
        val viewModel = mViewModel
        // This is set synchronously on the main thread after the observer is registered, so the
        // progress bar shows before the fetch starts.
        viewModel.coursesState.value = ViewModelActionState(LoadState.LOADING, null, null)
        viewModel.disposables.add(
            viewModel.mCoursesRepositoryImpl.fetchCourses()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(CourseListSuccessCallback<Any>(viewModel), CourseListErrorConsumer(viewModel))
        )
    }

    override fun setupObservers() {
        topAppBar.setTitle(R.string.courses_title)

        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The layout carries a name, a button row and pull-to-refresh that this screen does not
        // use, so they are hidden or disabled here and below.
        courseName.visibility = View.GONE
        buttonsLayout.visibility = View.GONE

        mAdapter = CourseListAdapter(this)
        // RecyclerView holds back restoring its saved scroll position until the adapter has items,
        // so the position survives the asynchronous load.
        mAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchCourses(this@CoursesActivity, query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A blank or whitespace-only query also drops focus from the search box. A null
                // newText reaches searchCourses, which ignores it.
                if (newText?.trim().isNullOrEmpty()) {
                    searchCourses(this@CoursesActivity, newText)
                    search.clearFocus()
                }
                searchCourses(this@CoursesActivity, newText)
                return true
            }
        })

        swipeToRefresh.isEnabled = false
    }
}
