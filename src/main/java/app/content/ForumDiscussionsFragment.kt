/*
 * Shows a forum's discussion list, driven by a ForumDiscussionViewModel scoped to the host
 * activity. onAttach reads the course and content ids, starts the forum-item load and observes
 * discussionsLiveData. A LOADING state only shows the progress bar; any other state binds the
 * forum item once, refills the list (empty on non-success), and updates the empty-state views and
 * the sort label. onResume and a successful return from the add-discussion screen (request 2002)
 * reload the discussions by forum id.
 */
package app.content

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import app.ui.adapter.ContentDiscussionAdapter
import com.getsmarter.onlinecampus.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.activity.ContentAddDiscussionComment2Activity
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.data.model.ContentForum2Item
import com.ixletix.online.campus.utils.LoadState
import viewmodel.ForumDiscussionViewModel
import viewmodel.ForumItemCallback
import viewmodel.LoadErrorHandler

class ForumDiscussionsFragment : EmptyStateFragment() {

    /**
     * Taken from the activity's ViewModelProvider, so any other fragment of that activity asking
     * for this class gets the same instance.
     */
    var viewModel: ForumDiscussionViewModel? = null
    private var adapter: ContentDiscussionAdapter? = null
    /**
     * Stays null until the first bind; onResume skips its reload while it is null, and the add
     * button then passes -1 as the item id.
     */
    var forumItem: ContentForum2Item? = null
    var courseId = -1L
    var contentId = -1L

    override val layoutResId: Int
        get() = R.layout.fragment_content_forum2

    /**
     * Builds the adapter only on the first call, so canPinDiscussions is read once and later
     * access changes are not picked up.
     */
    private fun showDiscussions(discussions: List<ContentDiscussion2Item>) {
        if (adapter == null) {
            adapter = ContentDiscussionAdapter(
                    safeContext,
                    viewModel?.accessInfo?.canPinDiscussions ?: false,
                    DiscussionItemActions(this)
                    )
        }
        with(requireView()) {
            // Sets the layout manager and adapter only when the RecyclerView does not already hold
            // this adapter, so repeated refreshes keep the existing layout manager.
            if (findViewById<RecyclerView>(CampusR.id.recyclerView).adapter !== adapter) {
                findViewById<RecyclerView>(CampusR.id.recyclerView).layoutManager =
                        LinearLayoutManager(safeContext)
                findViewById<RecyclerView>(CampusR.id.recyclerView).adapter =
                        adapter
            }
        }

        // Replaces the whole list and redraws every row, with no per-item diffing.
        adapter?.apply {
            items = discussions
            notifyDataSetChanged()
        }

        with(requireView()) {
            // An empty list hides the top line and shows the no-discussions scroll view; a
            // non-empty list does the reverse.
            findViewById<View>(CampusR.id.topLineView).isGone = discussions.isEmpty()
            findViewById<NestedScrollView>(CampusR.id.noDiscussionsScrollView).isVisible =
                    discussions.isEmpty()
        }

        // Labels are in the same order as the indices in showSortType, so position 2 in the dialog
        // and sort type 2 both mean date ascending.
        val sortOptions = arrayListOf(
            getString(R.string.forum_discussion_sort_replies_ascending),
            getString(R.string.forum_discussion_sort_replies_descending),
            getString(R.string.forum_discussion_sort_date_ascending),
            getString(R.string.forum_discussion_sort_date_descending),
            getString(R.string.forum_discussion_sort_last_post_ascending),
            getString(R.string.forum_discussion_sort_last_post_descending)
        )

        // This local adapter shadows the discussion adapter field and feeds only the sort dialog.
        val adapter = ArrayAdapter(safeContext, android.R.layout.simple_list_item_1, sortOptions)
        // The click listener is rebuilt on every refresh with a fresh options adapter.
        requireView().findViewById<LinearLayout>(CampusR.id.sortLayout).setOnClickListener(
            SortDialogOpener(
                this@ForumDiscussionsFragment,
                adapter
            )
        )
        requireView().findViewById<LinearLayout>(CampusR.id.sortLayout).isVisible = true
        showSortType(viewModel?.pageSize ?: 5)
    }

    private fun bindForumItem(forum: ContentForum2Item) {
        // Guards the whole bind, so a later forum item neither replaces the intro fragment nor
        // changes the add button's visibility.
        if (forumItem == null) {
            forumItem = forum
            // An intro that is empty or only whitespace adds no ShowMoreFragment.
            if (forum.intro.trim().isNotEmpty()) {
                val transaction = childFragmentManager.beginTransaction()
                // No content id or component is passed, so ShowMoreFragment renders the intro
                // directly without resolving plugin files.
                transaction.replace(R.id.showMoreFragment, ShowMoreFragment.newInstance(forum.intro, ""))
                transaction.commit()
            }

            requireView().findViewById<FloatingActionButton>(CampusR.id.addFab)
                    .isVisible = forum.canCreateDiscussions
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bundle.getLong returns 0 for a missing key, so -1 results only when there are no
        // arguments at all.
        courseId = arguments?.getLong("ARG_COURSE_ID") ?: -1L
        contentId = arguments?.getLong("ARG_CONTENT_ID") ?: -1L
        viewModel = activity?.let {
            ViewModelProvider(it)
                    .get(ForumDiscussionViewModel::class.java)
        }

        // The observer uses requireView(); LiveData delivers only while the fragment is started,
        // which comes after onViewCreated.
        viewModel?.discussionsLiveData?.observe(this, Observer {
            // ERROR shows the forum with an empty list.
            when (it.status) {
                LoadState.SUCCESS -> {
                    viewModel?.forumItem?.let { bindForumItem(it) }
                    // Unchecked cast: on SUCCESS the data must be a list of
                    // ContentDiscussion2Item.
                    showDiscussions(it.data as List<ContentDiscussion2Item>)
                    requireView().findViewById<RelativeLayout>(CampusR.id.progressBar).isVisible =
                            false
                    showSortType(viewModel?.pageSize ?: 5)
                }

                LoadState.LOADING -> {
                    requireView().findViewById<RelativeLayout>(CampusR.id.progressBar).isVisible =
                            true
                }

                else -> {

                    viewModel?.forumItem?.let { bindForumItem(it) }
                    showDiscussions(emptyList())
                    requireView().findViewById<RelativeLayout>(CampusR.id.progressBar).isVisible =
                            false
                    showSortType(viewModel?.pageSize ?: 5)
                }
            }
        })

        viewModel?.apply {
            // LOADING is posted before subscribing so the progress bar shows while the forum item
            // is fetched.
            discussionsLiveData.value = ViewModelActionState(
                    LoadState.LOADING, null, null
                    )
            // The subscription is kept in the view model's disposables, not the fragment's;
            // results go to ForumItemCallback and errors to LoadErrorHandler.
            disposables.addAll(
                    mContentForum2RepositoryImpl.getForumItem(
                            courseId,
                            contentId,
                            forceReload = false
                            )
                            .subscribe(
                                    ForumItemCallback<Any>(this),
                                    LoadErrorHandler<Any>(this),
                                    {},
                                    {}
                                    )
                    )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FloatingActionButton>(CampusR.id.addFab)
                .setOnClickListener {
                    // Request code 2002 is matched in onActivityResult to reload the list after a
                    // discussion is created.
                    startActivityForResult(
                        ContentAddDiscussionComment2Activity.createIntent(
                            safeContext,
                            courseId,
                            contentId,
                            itemId = forumItem?.id ?: -1L,
                            type = 0
                        ),
                        2002
                    )
                    AnalyticsTracker.firebaseAnalytics.logEvent(
                        "forum_create_discussion_pressed",
                        AnalyticsTracker.createItemBundle()
                    )
                }

        with(requireView()) {
            findViewById<RelativeLayout>(CampusR.id.progressBar).background = null
            findViewById<AppCompatImageView>(CampusR.id.emptyStateImageView)
                    .setImageResource(R.drawable.ic_empty_state_forum_discussions)
            findViewById<MaterialTextView>(CampusR.id.emptyStateTitleTextView)
                    .setText(R.string.forum_discussion_no_discussions)
            findViewById<MaterialTextView>(CampusR.id.emptyStateDescriptionTextView)
                    .setText(R.string.forum_discussion_no_discussions_description)
            findViewById<ConstraintLayout>(CampusR.id.emptyStateLayout).isVisible = true
        }
    }

    /**
     * Does nothing until the first bind has set forumItem, so the first resume relies on the load
     * started in onAttach.
     */
    override fun onResume() {
        super.onResume()
        forumItem?.let { viewModel?.loadDiscussions(it.id) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK with request 2002 reloads, using the view model's forum item rather than
        // this fragment's copy.
        when(resultCode) {
            Activity.RESULT_OK -> {
                when(requestCode) {
                    2002 -> {
                        viewModel?.forumItem?.let {
                            viewModel?.loadDiscussions(it.id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps 0 to 4 to their labels; any other value, such as the default 5 or a negative number,
     * shows last post descending.
     */
    fun showSortType(sortType: Int) {

        requireView().findViewById<AppCompatTextView>(CampusR.id.sortTypeTextView)
            .setText(
                when (sortType) {
                    0 -> R.string.forum_discussion_sort_replies_ascending
                    1 -> R.string.forum_discussion_sort_replies_descending
                    2 -> R.string.forum_discussion_sort_date_ascending
                    3 -> R.string.forum_discussion_sort_date_descending
                    4 -> R.string.forum_discussion_sort_last_post_ascending
                    else -> R.string.forum_discussion_sort_last_post_descending
                })
    }
}
