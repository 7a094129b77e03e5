/*
 * Lists the members of one conversation, whose id and title arrive as intent extras, and opens a
 * member's profile on tap. initViews observes conversationMembers on ConversationMembersViewModel.
 * Only when the view model has no conversation id yet, it loads cached site info, maps it to the
 * member list on an IO thread and delivers the result on the main thread. ViewModelProvider keeps
 * the view model across configuration changes, so a recreated activity reuses the loaded list
 * instead of fetching again.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import app.analytics.ViewModelActionState
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.messages.ConversationMembersMapper
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.data.model.SiteInfoResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_base_recycler.*
import app.ui.adapter.ConversationMemberAdapter
import viewmodel.BaseViewModel
import viewmodel.ConversationMembersViewModel

class ConversationGroupContactsActivity : BaseEmptyStateActivity() {
    /**
     * Stays -1 when the extra is missing; the value is copied into the view model on first load
     * and passed to the member mapper.
     */
    private var conversationId = -1L
    private var title: String = ""
    private lateinit var viewModel: ConversationMembersViewModel
    private var adapter: ConversationMemberAdapter? = null

    override fun getLayoutResId() = R.layout.activity_base_recycler

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so these fields are set when the overridden hooks use them.
        conversationId = intent.getLongExtra("EXTRA_CONVERSATION_ID", -1L)
        title = intent?.getStringExtra("EXTRA_TITLE") ?: ""
        super.onCreate(savedInstanceState)
    }

    public override fun createViewModel(): BaseViewModel {
        viewModel = ViewModelProvider(this).get(ConversationMembersViewModel::class.java)
        return viewModel
    }

    override fun initViews() {
        // Success replaces the adapter's items when data is present; any status other than loading
        // only hides the progress bar, so an error leaves the list as it was.
        viewModel.conversationMembers.observe(this) {
            when (it.status) {
                LoadState.SUCCESS -> {
                    it.data?.let { members ->
                        adapter?.apply {
                            this.items = members
                            notifyDataSetChanged()
                        }
                    }
                    progressBar?.visibility = View.GONE
                }

                LoadState.LOADING -> {
                    progressBar?.visibility = View.VISIBLE
                }

                else -> {
                    progressBar?.visibility = View.GONE
                }
            }
        }
        // The view model's id doubles as a loaded-once flag: it is set before the request, so a
        // later initViews on the same view model skips the fetch.
        if (viewModel.conversationId == -1L) {
            viewModel.conversationId = conversationId
            // postValue publishes the loading state asynchronously; the progress bar appears once
            // the main thread delivers it to the observer above.
            viewModel.conversationMembers.postValue(ViewModelActionState(LoadState.LOADING, null, null))
            // The cached site info is flatMapped into a members request for this conversation, and
            // the subscription is kept in the view model's disposables.
            viewModel.disposables.addAll(
                viewModel.restApiHelper.getSiteInfoCached()
                    .flatMap(ConversationMembersMapper<SiteInfoResponse, Observable<List<ConversationMemberItem>>>(viewModel.restApiHelper, conversationId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(viewmodel.ListNullCheckCallback<Any>(viewModel), viewmodel.ConversationMembersErrorCallback<Throwable>(viewModel))
            )
        }
    }

    override fun setupObservers() {
        topAppBar.title = title
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adapter = ConversationMemberAdapter(object : ConversationMemberAdapter.OnMemberClickListener {
            override fun onMemberClick(item: ConversationMemberItem) {
                // Opens the tapped member's profile by id; this screen stays open underneath.
                this@ConversationGroupContactsActivity.startActivity(ProfileActivity.createIntent(this@ConversationGroupContactsActivity, item.id))
            }
        })
        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }
}
