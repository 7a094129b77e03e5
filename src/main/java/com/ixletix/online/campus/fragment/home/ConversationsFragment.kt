/*
 * Shows a screen with two tabbed conversation lists and a search mode that lists matching members.
 * onAttach gets the view model and observes searchResults. onViewCreated wires the toolbar's
 * search item: expanding it swaps the tabs and pager for the search layout, and query text goes to
 * viewModel.search. Results come back through the observer, which fills conversationAdapter and
 * switches the progress bar, empty-state layout and list. The add button opens a contacts screen
 * for a result, and onActivityResult turns a chosen member into a messages screen.
 */
package com.ixletix.online.campus.fragment.home

import app.ui.adapter.ConversationSearchAdapter
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.campus.ConversationsListFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixletix.online.campus.activity.ConversationContactsActivity
import com.ixletix.online.campus.activity.ConversationMessagesActivity
import com.ixletix.online.campus.data.model.ConversationSearchMemberItem
import component.AppComponent
import app.content.EmptyStateFragment
import com.ixletix.online.campus.utils.LoadState
import viewmodel.ConversationSearchViewModel2

class ConversationsFragment : EmptyStateFragment(), AppComponent {

    companion object {
        /**
         * Position 0 gets the private chats title and every other position gets the group chats
         * title. The text is read from the parent TabLayout's resources, so a tab that is not yet
         * attached throws IllegalArgumentException.
         */
        private object TabTitleConfigurator : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                val titleRes = if (position == 0) R.string.conversations_private_chats else R.string.conversations_group_chats

                tab.text = tab.parent?.resources?.getText(titleRes) ?: throw IllegalArgumentException("Tab not attached to a TabLayout")
            }
        }

        /**
         * Pages are built with this fragment's child fragment manager and lifecycle, so they are
         * nested under it, and there are exactly two of them.
         */
        class ConversationPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment.childFragmentManager, fragment.lifecycle) {
            override fun getItemCount(): Int = 2

            /**
             * A new list fragment is built on each call, and its argument comes from the position:
             * position 0 gives 1 and position 1 gives 2.
             */
            override fun createFragment(position: Int): Fragment {
                val args = Bundle()

                // 1: private chats, 2: group chats
                args.putInt("", if (position == 0) 1 else 2)

                return ConversationsListFragment().apply {
                    arguments = args
                }
            }
        }

        /**
         * Tags the contacts activity launch so that onActivityResult can tell its result apart
         * from any other.
         */
        const val REQUEST_CODE_CONVERSATION_MEMBER_SELECTED = 1000
    }

    /**
     * Assigned in onAttach, so it is ready before onViewCreated reads searchQuery from it.
     */
    lateinit var viewModel: ConversationSearchViewModel2

    @get:LayoutRes
    override val layoutResId: Int get() {
        return R.layout.fragment_conversations
    }

    /**
     * Returns the search results list, or null while the fragment has no view.
     */
    override fun getEmptyStateView(): View? {
        return view?.findViewById<RecyclerView>(R.id.recyclerView)
    }

    /**
     * Created in onViewCreated and null before that, so the observer reaches it only through safe
     * calls.
     */
    private var conversationAdapter: ConversationSearchAdapter? = null
    /**
     * Kept so that onBackPressed can collapse the search action view.
     */
    private var searchMenuItem: MenuItem? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK for the member-selection request opens a conversation, and other result
        // codes do nothing. Missing extras fall back to -1 for both ids, so with no data intent
        // the messages screen gets conversationId -1 and memberId -1.
        if (requestCode == REQUEST_CODE_CONVERSATION_MEMBER_SELECTED) {
            when(resultCode) {
                Activity.RESULT_OK -> {
                    val conversationId = data?.getLongExtra("EXTRA_CONVERSATION_ID", -1L) ?: -1L
                    val memberId = data?.getLongExtra("EXTRA_MEMBER_ID", -1L) ?: -1L
                    val memberName = data?.getStringExtra("EXTRA_MEMBER_NAME") ?: ""

                    val intent = ConversationMessagesActivity.createIntent(
                            context = safeContext,
                            conversationId = conversationId,
                            memberId = memberId,
                            title = memberName
                    )

                    startActivity(intent)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Scoped to this fragment, so the view model and its searchQuery outlive view recreation
        // and configuration changes.
        viewModel = ViewModelProvider(this).get(ConversationSearchViewModel2::class.java)

        // The fragment itself is the lifecycle owner, so this observer stays registered from
        // attach to destroy, across view recreation. LiveData only delivers while the fragment is
        // started, and it re-sends the latest value when the fragment becomes active again.
        viewModel.searchResults.observe(this, object : Observer<ViewModelActionState<List<ConversationSearchMemberItem>>> {
            override fun onChanged(value: ViewModelActionState<List<ConversationSearchMemberItem>>) {
                when (value.status) {
                    LoadState.SUCCESS -> {
                        // A SUCCESS with null data leaves the list and the empty state as they are
                        // and only hides the progress bar.
                        val members = value.data

                        if (members != null) {
                            conversationAdapter?.let {
                                it.items = members
                                it.notifyDataSetChanged()
                            }

                            // An empty result shows the empty state. Any other result hides the
                            // empty layout and shows the list.
                            if (members.isEmpty()) {
                                setEmptyState()
                            } else {
                                requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            }
                        }

                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    }

                    LoadState.ERROR -> {
                        // The error view appears only when the adapter has nothing to show. If
                        // earlier results are on screen, say 5 members, they stay visible after a
                        // failed search.
                        if ((conversationAdapter?.itemCount ?: 0) == 0) {
                            showError(value.exception)
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        }

                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    }

                    // Loading shows the spinner and hides the empty layout, but leaves the list
                    // untouched.
                    LoadState.LOADING -> {
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun onBackPressed(): Boolean {
        // A visible search layout marks search mode. Returning true means the back press was used
        // to leave search, and false lets the caller handle it.
        if (requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility == View.VISIBLE) {
            searchMenuItem?.collapseActionView()
            return true
        }

        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialToolbar>(R.id.topAppBar).setTitle(R.string.conversations_title)
        // The search menu must be inflated here, before the search item is looked up below.
        requireView().findViewById<MaterialToolbar>(R.id.topAppBar).inflateMenu(R.menu.search)

        searchMenuItem = requireView().findViewById<MaterialToolbar>(R.id.topAppBar).menu.findItem(R.id.search)
        searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Entering search mode starts from the empty state and hides the tabs, pager and add
            // button. Pull to refresh is turned off so the gesture cannot reload a hidden page.
            // Returning true lets the item expand.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility = View.VISIBLE
                setEmptyState()

                requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
                requireView().findViewById<ViewPager2>(R.id.viewPager).visibility = View.GONE
                requireView().findViewById<FloatingActionButton>(R.id.addFab).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isEnabled = false

                return true
            }

            // Undoes each change made on expand. It does not clear the adapter's items.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility = View.GONE

                requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                requireView().findViewById<ViewPager2>(R.id.viewPager).visibility = View.VISIBLE
                requireView().findViewById<FloatingActionButton>(R.id.addFab).visibility = View.VISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isEnabled = true

                return true
            }
        })

        val searchView = searchMenuItem?.actionView as SearchView
        // The query listener is set only after this call, so restoring the saved query does not
        // trigger viewModel.search.
        searchView.setQuery(viewModel.searchQuery, false)
        searchView.queryHint = getString(R.string.conversations_search_hint)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit and text change both call search, differing only in isUserTyping. Returning
            // false leaves SearchView's default handling in place.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    viewModel.search(search = query, isUserTyping = false)
                }

                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    viewModel.search(search = newText, isUserTyping = true)
                }

                return false
            }
        })

        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = ConversationPagerAdapter(this)
        // A limit of 2 keeps both pages alive. Swiping is turned off, so pages change only through
        // the tabs.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false

        // Attached after the pager adapter is set, because the mediator builds one tab for each
        // adapter item.
        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), requireView().findViewById(R.id.viewPager), TabTitleConfigurator).attach()

        requireView().findViewById<FloatingActionButton>(R.id.addFab).setOnClickListener(object : View.OnClickListener {
            // Logs an analytics event, then opens contacts with the request code. The chosen
            // member comes back through onActivityResult.
            override fun onClick(v: View) {
                val context = safeContext

                AnalyticsTracker.firebaseAnalytics.logEvent("conversations_contacts_view_open", AnalyticsTracker.createItemBundle())
                startActivityForResult(Intent(context, ConversationContactsActivity::class.java), REQUEST_CODE_CONVERSATION_MEMBER_SELECTED)
            }
        })

        conversationAdapter = ConversationSearchAdapter(safeContext, object : ConversationSearchAdapter.ConversationSearchListener {
            // Opens the member's conversation straight away, passing the item's conversationId and
            // userId and an empty title.
            override fun onMemberSelected(memberItem: ConversationSearchMemberItem) {
                startActivity(ConversationMessagesActivity.createIntent(
                        context = safeContext,
                        conversationId = memberItem.conversationId,
                        memberId = memberItem.userId,
                        title = ""
                ))
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(safeContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = conversationAdapter

        // The spinner starts hidden and shows only when a LOADING state arrives.
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // The refresh spinner is cleared at once, and the reload is handed to the current
            // page's view model. A page that has not been created yet has no fragment under its
            // tag, so nothing reloads. A page with mode 1 reloads all conversations, and any other
            // mode reloads favourite conversations.
            override fun onRefresh() {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false

                val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                // FragmentStateAdapter tags its pages "f" + position
                val fragment = childFragmentManager.findFragmentByTag("f" + viewPager.currentItem)

                if (fragment != null) {
                    val listFragment = fragment as ConversationsListFragment

                    if (listFragment.mode == 1) {
                        listFragment.mViewModel.loadAllConversations()
                    } else {
                        listFragment.mViewModel.loadFavouriteConversations()
                    }
                }
            }
        })

        // Search starts hidden, so the screen opens in tab mode and onBackPressed returns false
        // until search is expanded.
        requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility = View.GONE
    }
}
