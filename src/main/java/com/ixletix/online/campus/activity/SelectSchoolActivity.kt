/*
 * Lets the user search the list of schools and choose one, then restarts the app flow at the login
 * screen for that school. Each change to the search text calls searchSchools, which filters
 * SchoolRepository's schools on the io scheduler. ListSuccessConsumer then hands the result to the
 * view model, and the schoolsResult observer puts the list into the adapter or shows the empty
 * state. Picking a school saves its id, clears the cached school and rebuilds the application
 * component before opening LoginActivity in a new task.
 */
package com.ixletix.online.campus.activity

import app.campus.listeners.PreferenceHelper
import app.analytics.SchoolRepository
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.SchoolItem
import com.ixletix.online.campus.utils.LoadState
import app.di.AppComponent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.campus.listeners.BaseEmptyStateActivity
import listeners.save
import app.ui.adapter.SchoolSelectAdapter
import viewmodel.BaseViewModel
import viewmodel.ListSuccessConsumer
import viewmodel.SchoolSearchCallable
import viewmodel.SchoolsViewModel

class SelectSchoolActivity : BaseEmptyStateActivity() {
	var schoolAdapter: SchoolSelectAdapter? = null

	lateinit var dataStorage: PreferenceHelper

	override fun getLayoutResId(): Int = R.layout.activity_select_school

	lateinit var searchViewModel: SchoolsViewModel

	override fun createViewModel(): BaseViewModel {
		searchViewModel = SchoolsViewModel()
		return searchViewModel
	}

	companion object {
		@JvmStatic
		fun searchSchools(activity: SelectSchoolActivity, searchString: String?) {
			val viewModel = activity.searchViewModel
			val source = Observable.fromCallable(SchoolSearchCallable(searchString, SchoolRepository.getSchools()))
			// Drop any search still running before starting the new one
			viewModel.compositeDisposable.clear()
			viewModel.compositeDisposable.add(
				source.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(ListSuccessConsumer(viewModel))
			)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Assigned before super.onCreate, so the storage is ready for anything the base class runs
		// while the activity is created, including the selection listener.
		dataStorage = OnlineCampusApplication.appComponent.dataStorageProvider.get()
		super.onCreate(savedInstanceState)
	}

	override fun initViews() {
		searchViewModel.schoolsResult.observe(this, Observer { state ->
			if (state.status == LoadState.SUCCESS) {
				state.data?.let {
					schoolAdapter?.schools = it
					schoolAdapter?.notifyDataSetChanged()
					// A search that matches no school shows the empty state instead of the list.
					if (it.isEmpty()) showEmptyStateRes(-1, -1, -1)
					else findViewById<View>(CampusR.id.emptyStateLayout).visibility = View.GONE
				}
			}
		})
	}

	override fun setupObservers() {
		schoolAdapter = SchoolSelectAdapter(object : SchoolSelectAdapter.SchoolSelectListener {
			override fun onSchoolSelected(item: SchoolItem) {
				// A school without an id is not saved, but the cache is still cleared and the
				// component is still rebuilt.
				item.id?.let { dataStorage.save("school_id", it) }
				SchoolRepository.cachedSchool = null
				// The component is rebuilt after the new school id is stored and the cached school
				// is cleared, so the new component is created after the change.
				OnlineCampusApplication.instance.initComponent()

				this@SelectSchoolActivity.apply {
					val intent = Intent(this, LoginActivity::class.java)
					// NEW_TASK together with CLEAR_TASK removes this activity and any others in
					// the task, so Back from login cannot return to school selection.
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
					startActivity(intent)
					finish()
				}
			}
		})

		findViewById<RecyclerView>(R.id.recyclerView).apply {
			layoutManager = LinearLayoutManager(this@SelectSchoolActivity)
			adapter = schoolAdapter
			// PREVENT_WHEN_EMPTY holds back restoring the saved scroll position until the adapter
			// has items, so it is not lost while the first search is still running.
			adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
		}

		findViewById<SearchView>(R.id.search).setOnQueryTextListener(
			object : SearchView.OnQueryTextListener {
				override fun onQueryTextSubmit(query: String?): Boolean {
					searchSchools(this@SelectSchoolActivity, query)

					return true
				}

				override fun onQueryTextChange(newText: String?): Boolean {
					// A blank or whitespace-only query shows the logo again and closes the
					// keyboard focus, but it is still passed on to searchSchools below.
					if (newText?.trim().isNullOrEmpty()) {
						findViewById<AppCompatImageView>(R.id.logo).visibility = View.VISIBLE
						findViewById<SearchView>(R.id.search).clearFocus()
					} else {
						findViewById<AppCompatImageView>(R.id.logo).visibility = View.GONE
					}

					searchSchools(this@SelectSchoolActivity, newText)

					return true
				}
			}
		)
	}
}
