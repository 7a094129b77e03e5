/*
 * Shows one row per visible course with its grades and opens a course's modules when a row is
 * tapped. The view model is taken from the host activity in onAttach, before onViewCreated uses
 * it. onViewCreated builds the list, observes the view model's load state and then starts
 * loadCourses. On SUCCESS the observer copies the view model's courses, minus hidden ones, and its
 * grades map into the adapter, then shows the list or an empty state. Swipe-to-refresh clears the
 * repository's cached course response and grade items before loading again.
 */
package com.ixletix.online.campus.fragment.home

import app.ui.adapter.GradesAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.content.EmptyStateFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.ixletix.online.campus.activity.GradesModulesActivity
import com.ixletix.online.campus.utils.LoadState
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import viewmodel.GradesViewModel

class GradesFragment : EmptyStateFragment() {
    /**
     * Set in onAttach from the activity's ViewModelProvider, so this fragment shares one instance
     * with anything else in that activity; reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: GradesViewModel
    private var adapter: GradesAdapter? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)

        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.topAppBar)
        toolbar?.setTitle(R.string.grades_title)
        // A tap logs an analytics event and starts GradesModulesActivity, passing the course id
        // and title as the INTENT_COURSE_ID and INTENT_COURSE_TITLE extras.
        adapter = GradesAdapter(object : GradesAdapter.OnCourseClickListener {
            override fun onCourseClick(courseId: Long, courseTitle: String) {
                val context = requireSafeContext()
                AnalyticsTracker.firebaseAnalytics.logEvent("grades_view_open", AnalyticsTracker.createItemBundle())
                val convert = Intent(context, GradesModulesActivity::class.java);
                convert.putExtra("INTENT_COURSE_ID", courseId);
                convert.putExtra("INTENT_COURSE_TITLE", courseTitle);
                context.startActivity(convert);
            }
        })
        // The RecyclerView waits to restore a saved scroll position until the adapter has items,
        // so the position survives the load that fills it later.
        adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        val layoutManager = LinearLayoutManager(requireSafeContext())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Tied to viewLifecycleOwner, so the observer goes away with the view and is added again
        // when the view is rebuilt.
        mViewModel.loadState.observe(viewLifecycleOwner, Observer { state: ViewModelActionState<Boolean?> ->
            when (state.status) {
                LoadState.ERROR -> {
                    showError(state.exception)
                    requireView().findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                }

                LoadState.SUCCESS -> {
                    // The adapter is updated only when both grades and courses are non-null;
                    // otherwise it keeps its previous data, and the itemCount check below judges
                    // that data.
                    mViewModel.gradesByCourse?.let { gradesMap ->
                        mViewModel.courses?.let { notHiddenCourses ->
                            adapter?.let {
                                // A course whose hidden flag is null counts as visible.
                                it.courses = notHiddenCourses.filter { !(it.hidden ?: false) }
                                it.gradesMap = gradesMap
                            }
                            adapter?.notifyDataSetChanged()
                        }
                    }


                    // If no courses are left after filtering, the empty state is shown; otherwise
                    // the empty layout is hidden and the list is shown.
                    if (adapter?.itemCount == 0) {
                        setEmptyState(R.drawable.ic_empty_state_entries, R.string.grades_empty, R.string.no_entries_description);
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                    requireView().findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                }

                LoadState.LOADING -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE
                }
            }
        })
        // The refresh spinner is switched off right away; progress is then shown through the
        // LOADING branch above.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.setOnRefreshListener {
            with(mViewModel.mGradesRepositoryImpl) {
                coursesResponse = null
                gradeItems.clear()
            }
            mViewModel.loadCourses()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
        }
        // Runs each time the view is created, not only on first attach.
        mViewModel.loadCourses()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            mViewModel = ViewModelProvider(it)[GradesViewModel::class.java]
        }
    }

    /**
     * Uses the notifications layout, which supplies the same view ids this fragment looks up.
     */
    override val layoutResId: Int
        get() = R.layout.fragment_notifications

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The view that EmptyStateFragment swaps with its empty-state layout.
     */
    override fun getEmptyStateView(): View
        = requireView().findViewById<RecyclerView>(R.id.recyclerView)
}
