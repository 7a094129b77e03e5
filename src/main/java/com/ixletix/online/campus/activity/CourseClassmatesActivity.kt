/*
 * Shows the people enrolled in a course as a searchable list and opens a profile when one is
 * tapped. The course id comes from an intent extra in onCreate. setupObservers builds the toolbar,
 * adapter, list and search box. initViews observes the view model's two LiveData streams and then
 * starts the enrolled-users request. The full list arrives on usersLiveData and search results on
 * selectedUsersLiveData, and each replaces the adapter's users and re-checks the empty state.
 * Every request is held in the view model's compositeDisposable, which each new search clears.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.adapter.ClassmatesAdapter
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState
import viewmodel.BaseViewModel
import viewmodel.ListResultConsumer
import viewmodel.UserSearchTask2
import viewmodel.UsersErrorCallback
import viewmodel.UsersLoadedCallback
import viewmodel.UsersViewModel

class CourseClassmatesActivity : BaseEmptyStateActivity() {
    /**
     * Course whose enrolled users are listed. It is 0 when the intent has no EXTRA_COURSE_ID.
     */
    private var courseId = 0L
    private lateinit var mViewModel: UsersViewModel
    /**
     * Null until setupObservers creates it. The observers reach it through safe calls, so they
     * skip the list update while it is null.
     */
    private var adapter: ClassmatesAdapter? = null
    override fun getLayoutResId() = R.layout.activity_course_module_units
    override fun createViewModel(): BaseViewModel {
        mViewModel = ViewModelProvider(this)
            .get(UsersViewModel::class.java)
        return mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the id is already set when any of the overridden setup
        // hooks use it. initViews needs it for the enrolled-users request.
        courseId = intent.getLongExtra("EXTRA_COURSE_ID", 0L)
        super.onCreate(savedInstanceState)
    }

    override fun setupObservers() {
        findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.classmates)
        setSupportActionBar(findViewById(R.id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<LinearLayoutCompat>(R.id.header).visibility = View.GONE
        findViewById<MaterialTextView>(R.id.headerName).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isEnabled = false
        // Members without an id are ignored. Otherwise the id is converted with toLong and handed
        // to ProfileActivity.
        adapter = ClassmatesAdapter(object : ClassmatesAdapter.ClassmateClickListener {
            override fun onUserClicked(member: UserResponse) {
                member.id?.let {
                    startActivity(
                        ProfileActivity.createIntent(
                            this@CourseClassmatesActivity,
                            it.toLong(),
                        )
                    )
                }
            }
        }).also {
            // PREVENT_WHEN_EMPTY holds back a saved scroll position until the adapter has rows, so
            // the position is restored once the users arrive instead of on an empty list.
            it.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(
                this@CourseClassmatesActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = this@CourseClassmatesActivity.adapter
        }
        findViewById<SearchView>(R.id.search).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchClassmates(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A blank or whitespace-only query only drops focus. It still goes to
                // searchClassmates, so clearing the box also runs a search with that text.
                if (newText?.trim().isNullOrEmpty()) {
                    findViewById<SearchView>(R.id.search).clearFocus()
                }
                searchClassmates(newText)
                return true
            }
        })
        findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.VISIBLE
    }

    private fun searchClassmates(s: String?) {
        // Wrapped in defer, so the task is called only at subscription, which subscribeOn moves
        // onto the io scheduler.
        val task = UserSearchTask2<Observable<List<UserResponse>>>(mViewModel, s)
        val source = Observable.defer(task)
        // A new query replaces any search still running
        mViewModel.compositeDisposable.clear()
        // Results reach ListResultConsumer and errors reach UsersErrorCallback, both on the main
        // thread. The clear above also disposes the initial enrolled-users request from initViews
        // if it is still pending.
        mViewModel.compositeDisposable.add(
            source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ListResultConsumer(mViewModel), UsersErrorCallback(mViewModel))
        )
    }

    override fun getHeaderView() = findViewById<View>(R.id.recyclerView)
    override fun initViews() {
        // LOADING shows the progress overlay. SUCCESS replaces the whole list and hides the
        // overlay. Any other status passes the exception to showErrorState and hides the overlay.
        mViewModel.usersLiveData.observe(this, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    @Suppress("UNCHECKED_CAST")
                    val data = it.data
                    if (data != null) {
                        adapter?.apply {
                            users = data
                            notifyDataSetChanged()
                        }
                    }
                    // Runs even when data is null, judging the empty state by whatever the adapter
                    // already holds.
                    updateEmptyState(this)
                    findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                }

                LoadState.LOADING -> {
                    findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE

                }

                else -> {
                    showErrorState(it.exception)
                    findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                }
            }
        })

        // Search results land here. Statuses other than SUCCESS are ignored and the progress
        // overlay is never touched, so the current rows stay as they are.
        mViewModel.selectedUsersLiveData.observe(this, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    @Suppress("UNCHECKED_CAST") val data =
                        it.data
                    if (data != null) {
                        adapter?.apply {
                            users = data
                            notifyDataSetChanged()
                        }
                    }
                    updateEmptyState(this)
                }

                else -> {}
            }
        })
        // The initial load for courseId is added without clearing anything. Success goes to
        // UsersLoadedCallback and failure to UsersErrorCallback on the main thread.
        mViewModel.compositeDisposable.addAll(
            mViewModel.restApiHelper.api.getEnrolledUsers(
                courseId,
                "",
                "sortby",
                "siteorder",
                "json",
                "core_enrol_get_enrolled_users"
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(UsersLoadedCallback(mViewModel), UsersErrorCallback(mViewModel))
        )
    }

    companion object {
        /**
         * Only an adapter reporting exactly zero items triggers showEmptyStateRes. When the
         * adapter is null, null == 0 is false, so, as with a filled list, the empty layout is
         * hidden and the list shown.
         */
        fun updateEmptyState(activity: CourseClassmatesActivity) {
            if (activity.adapter?.itemCount == 0)
                activity.showEmptyStateRes(
                    -1,
                    -1,
                    -1
                )
            else {
                activity.findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.recyclerView)
                    .visibility = View.VISIBLE
            }
        }
    }
}
