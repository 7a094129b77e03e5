/*
 * Shows a list of users whose ids, title and list type come from the launching intent, and opens a
 * profile when a user is tapped. The extras are read before super.onCreate so they are already set
 * when setupObservers and initViews use them. initViews observes userListState and then, only for
 * a non-empty id list, sends one get-users-by-field request through AuthRetryRequest. Its
 * observers write the result back into userListState. The view model's loaded flag stops the
 * request from being sent again while the same view model instance is reused.
 */
package com.ixletix.online.campus.activity

import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.campus.listeners.BaseEmptyStateActivity
import app.ui.adapter.UserListAdapter
import viewmodel.BaseViewModel
import viewmodel.UserListErrorObserver
import viewmodel.UserListObserver
import viewmodel.UserListViewModel

class UserListActivity : BaseEmptyStateActivity() {

	override fun getLayoutResId(): Int = R.layout.activity_base_recycler

	lateinit var userListViewModel: UserListViewModel

	/**
	 * A null list means no request is made and no empty state is shown, so the screen stays in its
	 * initial state.
	 */
	var userIds: ArrayList<String>? = null

	var memberAdapter: UserListAdapter? = null

	private var title: String = ""

	/**
	 * -1 when the extra is missing; only type 0 has an empty-state design in this class.
	 */
	var listType: Int = -1

	override fun createViewModel(): BaseViewModel {
		userListViewModel = ViewModelProvider(this).get(UserListViewModel::class.java)
		return userListViewModel
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		userIds = intent.getStringArrayListExtra(EXTRA_USER_IDS)
		title = intent?.getStringExtra(EXTRA_TITLE) ?: ""
		listType = intent?.getIntExtra(EXTRA_TYPE, -1) ?: -1
		super.onCreate(savedInstanceState)
	}

	override fun setupObservers() {
		findViewById<MaterialToolbar>(R.id.topAppBar).apply {
			setTitle(this@UserListActivity.title)
			setSupportActionBar(this)
			supportActionBar?.setDisplayHomeAsUpEnabled(true)
		}

		memberAdapter = UserListAdapter(object : UserListAdapter.UserSelectListener {
			override fun onUserSelected(member: UserResponse) {
				// A user with a null id opens the profile for id 0.
				startActivity(ProfileActivity.createIntent(this@UserListActivity, member.id ?: 0L))
			}
		})
		findViewById<RecyclerView>(R.id.recyclerView).apply {
			layoutManager = LinearLayoutManager(this@UserListActivity)
			adapter = memberAdapter
		}
	}

	override fun initViews() {
		userListViewModel.userListState.observe(this, Observer {
			when (it.status) {
				LoadState.LOADING -> {
					findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE
				}
				LoadState.SUCCESS -> {
					val data = it.data
					// Null and empty results are treated the same, and for list types other than 0
					// the list is simply left unchanged.
					if (data == null || data.isEmpty()) {
						when (listType) {
							0 ->
								showEmptyStateRes(
									R.drawable.ic_empty_state_forum_likes,
									R.string.forum_likes_empty_state_title,
									R.string.forum_likes_empty_state_description
								)
						}
					} else {
						memberAdapter?.users = data
						memberAdapter?.notifyDataSetChanged()
						findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
					}
					findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
				}
				else -> {
					val exception = it.exception
					showErrorState(exception)
					findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
				}
			}
		})

		userIds?.let { ids ->
			if (ids.isEmpty()) {
				when (listType) {
					0 ->
						showEmptyStateRes(
							R.drawable.ic_empty_state_forum_likes,
							R.string.forum_likes_empty_state_title,
							R.string.forum_likes_empty_state_description
						)
				}
				findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
			} else {
				val viewModel = userListViewModel
				// The flag is set before the request starts, so a later call to initViews with the
				// same view model does not send it again, even if the first attempt failed.
				if (!viewModel.loaded) {
					viewModel.loaded = true
					// postValue delivers the value on the main thread later, rather than at once
					// the way setValue does.
					viewModel.userListState.postValue(ViewModelActionState(LoadState.LOADING, null, null))
					val restApiHelper = viewModel.repository
					// Each id is sent as an indexed "values[n]" field
					val fields = LinkedHashMap<String, String>()
					// The LinkedHashMap keeps insertion order, so ids ["5", "9"] become
					// values[0]=5 and values[1]=9 in that order.
					ids.forEachIndexed { index, id ->
						fields["values[$index]"] = id
					}
					// The request looks users up by the "id" field, asks for the JSON format and
					// names the core_user_get_users_by_field function.
					val request = restApiHelper.api.getUsersByField(fields, "", "id", "json", "core_user_get_users_by_field")
					viewModel.compositeDisposable.addAll(
						Observable.create(AuthRetryRequest(request, restApiHelper.sessionStore, restApiHelper.api))
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(UserListObserver(viewModel), UserListErrorObserver(viewModel))
					)
				}
			}
		}
	}

	companion object {
		const val EXTRA_USER_IDS = "EXTRA_USER_IDS"

		const val EXTRA_TITLE = "EXTRA_TITLE"

		const val EXTRA_TYPE = "EXTRA_TYPE"
	}
}
