/*
 * Lets the user pick a conversation contact by searching, and returns the choice to the calling
 * screen. The search box feeds queries to ConversationSearchViewModel, whose membersState LiveData
 * fills the list, shows an empty state or shows an error. Tapping a member finishes the activity
 * with RESULT_OK and extras naming the member and, when one exists, a matching conversation.
 * Leaving any other way keeps the RESULT_CANCELED set in onCreate.
 */
package com.ixletix.online.campus.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.utils.LoadState
import kotlinx.android.synthetic.main.activity_conversation_contacts.*
import app.ui.adapter.ConversationMemberAdapter
import viewmodel.BaseViewModel
import viewmodel.ConversationSearchViewModel

class ConversationContactsActivity : BaseEmptyStateActivity() {
    private lateinit var viewModel: ConversationSearchViewModel
    private var adapter: ConversationMemberAdapter? = null

    override fun getLayoutResId() = R.layout.activity_conversation_contacts

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set first, so closing the screen without tapping a member reports a cancel.
        setResult(RESULT_CANCELED)
        super.onCreate(savedInstanceState)
    }

    public override fun createViewModel(): BaseViewModel {
        viewModel = ViewModelProvider(this).get(ConversationSearchViewModel::class.java)
        return viewModel
    }

    override fun initViews() {
        // The adapter is reached through ?. because it is only created in setupObservers; a
        // success that carries a null list changes nothing except the progress bar.
        viewModel.membersState.observe(this) {
            when (it.status) {
                LoadState.SUCCESS -> {
                    it.data?.let { members ->
                        adapter?.apply {
                            this.items = members
                            notifyDataSetChanged()
                        }
                        // An empty result replaces the list with the empty state; a non-empty
                        // result hides the empty-state layout and makes the list visible.
                        if (members.isEmpty()) {
                            // Blank condition
                            showEmptyStateRes(-1, -1, -1)
                        } else {
                            emptyStateLayout.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        }
                    }
                    progressBar?.visibility = View.GONE
                }

                LoadState.LOADING -> {
                    progressBar?.visibility = View.VISIBLE
                }

                else -> {
                    // Any status other than success or loading is shown as an error, using the
                    // exception carried by the state.
                    showErrorState(it.exception)
                    progressBar?.visibility = View.GONE
                }
            }
        }
    }

    override fun getHeaderView() = recyclerView

    override fun setupObservers() {
        topAppBar.setTitle(R.string.conversations_contacts)
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adapter = ConversationMemberAdapter(object : ConversationMemberAdapter.OnMemberClickListener {
            override fun onMemberClick(item: ConversationMemberItem) {
                val intent = Intent()
                var conversationId = -1L
                // Scans all of the member's conversations and keeps the id of the last one whose
                // type is -1; when none matches, the id stays -1 and no conversation extra is
                // added.
                item.conversations?.let { conversations ->
                    conversations.forEach {
                        if (it.type == -1) {
                            conversationId = it.id
                        }
                    }
                }
                if (conversationId != -1L) {
                    intent.putExtra("EXTRA_CONVERSATION_ID", conversationId)
                }
                intent.putExtra("EXTRA_MEMBER_ID", item.id)
                intent.putExtra("EXTRA_MEMBER_NAME", item.fullName)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        // Puts the view model's stored query back into the box without submitting it, so a
        // recreated screen shows the same search text.
        searchView.setQuery(viewModel.query, false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Whitespace-only input such as "  " trims to empty, so an empty search runs and
                // focus leaves the box, and the next line still searches with the untrimmed text.
                // Typing passes true as the second argument to search, while submitting passes
                // false.
                val query = newText?.trim()
                if (query.isNullOrEmpty()) {
                    getViewModel().search("", true)
                    searchView.clearFocus()
                }
                getViewModel().search(newText ?: "", true)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                getViewModel().search(query ?: "", false)
                return true
            }
        })
    }

    fun getViewModel() = viewModel
}
