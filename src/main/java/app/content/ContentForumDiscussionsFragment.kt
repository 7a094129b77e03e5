/*
 * Shows a forum's discussion list together with its sort control, group filter and add-discussion
 * button. onAttach reads the course and content ids from the arguments, gets the activity-scoped
 * DiscussionViewModel and observes its discussionsLiveData. onResume copies the ids into that view
 * model and starts a load, either directly or after first fetching the add-discussion data. Each
 * successful load shows the forum intro once, refreshes the adapter, switches between the list and
 * the empty state, and rebuilds the sort and filter controls. Sort and filter taps go to listener
 * objects that receive this fragment, and those objects call back into showSortType and
 * showFilterName.
 */
package app.content

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.AnalyticsTracker
import app.di.AppComponent
import app.ui.adapter.DiscussionAdapter
import app.ui.adapter.FilterAdapter
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.activity.ContentAddDiscussionCommentActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.data.model.ContentForumItem
import com.ixletix.online.campus.utils.LoadState
import kotlinx.android.synthetic.main.fragment_content_forum.*
import kotlinx.android.synthetic.main.layout_empty_state.*
import viewmodel.CourseModuleViewModel
import viewmodel.DiscussionViewModel
import viewmodel.GroupIndexCallback
import viewmodel.GroupSelectErrorCallback

class ContentForumDiscussionsFragment : BaseFragment() {

    /**
     * Both ids stay -1 when the fragment has no arguments; when a key is missing, Bundle.getLong
     * gives 0 instead.
     */
    var courseId = -1L
    var contentId = -1L

    /**
     * Scoped to the activity, so fragments of the same activity that ask
     * ViewModelProvider(activity) get this same instance and its load state.
     */
    var discussionsViewModel: DiscussionViewModel? = null
    var discussionAdapter: DiscussionAdapter? = null
    /**
     * Set only on the first successful load that finds the forum, so the intro fragment is added
     * once and not on every reload.
     */
    var forum: ContentForumItem? = null
    var filterAdapter: FilterAdapter? = null

    private val sessionStore = OnlineCampusApplication.getAppComponent().sessionStore.get()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let { courseId = it.getLong("ARG_COURSE_ID") }
        arguments?.let { contentId = it.getLong("ARG_CONTENT_ID") }

        activity?.let { activity ->
            ViewModelProvider(activity).get(CourseModuleViewModel::class.java)
        }

        activity?.let { activity -> discussionsViewModel = ViewModelProvider(activity).get(DiscussionViewModel::class.java) }

        // The observer is bound to the fragment's lifecycle, and each emitted value is
        // destructured into a load status and a payload.
        discussionsViewModel?.discussionsLiveData?.observe(this, Observer { (status, content) ->
            when (status) {
                LoadState.SUCCESS -> {
                    // Display the intro document if there is one
                    discussionsViewModel?.let { viewModel ->
                        viewModel.mContentForumRepositoryImpl.forums[viewModel.contentId]?.let { forum ->
                            if (this.forum == null) {
                                this.forum = forum

                                // An intro made only of whitespace counts as empty, and then
                                // nothing is put into the showMoreFragment container.
                                if (!forum.intro.trim().isEmpty()) {
                                    childFragmentManager.beginTransaction().replace(R.id.showMoreFragment, ShowMoreFragment.newInstance(html = forum.intro, title = "", contentId = contentId, component = "mod_hsuforum")).commit()
                                }
                            }
                        }
                    }

                    val discussions = content as List<ContentDiscussionItem>

                    // Adapter is created on the first load only and attached to each new recycler
                    // view; later loads replace items and redraw the whole list.
                    if (discussionAdapter == null) {
                        discussionAdapter = DiscussionAdapter(
                            safeContext,
                            DiscussionAdapterCallback(this@ContentForumDiscussionsFragment)
                        )
                    }

                    // A recreated view brings a fresh RecyclerView with no adapter, so the adapter
                    // is attached again; otherwise the layout manager is left alone and the scroll
                    // position is kept.
                    if (recyclerView.adapter !== discussionAdapter) {
                        recyclerView.layoutManager = LinearLayoutManager(safeContext)
                        recyclerView.adapter = discussionAdapter
                    }

                    discussionAdapter?.run {
                        items = discussions
                        notifyDataSetChanged()
                    }

                    // One empty check drives three views: an empty list hides the top line and the
                    // sort bar and shows the no-discussions scroll view.
                    topLineView.visibility = if (discussions.isEmpty()) View.GONE else View.VISIBLE

                    noDiscussionsScrollView.visibility = if (discussions.isEmpty()) View.VISIBLE else View.GONE
                    sortLayout.visibility = if (discussions.isEmpty()) View.GONE else View.VISIBLE

                    // Sort items are loaded
                    val sortTypeItems = listOf(
                        getString(R.string.forum_discussion_sort_recent),
                        getString(R.string.forum_discussion_sort_most_active),
                        getString(R.string.forum_discussion_sort_creation_date),
                        getString(R.string.forum_discussion_sort_most_likes)
                    )

                    // This adapter is rebuilt on every success, and its positions 0 to 3 match the
                    // indices that showSortType maps to the same strings.
                    val sortAdapter = ArrayAdapter(safeContext, android.R.layout.simple_list_item_1, sortTypeItems)

                    // Sort item is selected/displayed
                    sortLayout.setOnClickListener(SortLayoutClickListener(this, sortAdapter))

                    showSortType(discussionsViewModel?.sortOrder ?: 0)

                    // Adding is allowed unless there are groups and none of them
                    // is among the groups of the add-discussion item
                    filterLayout.visibility = View.GONE

                    // Stays true when getGroupItems() returns null, since return@run1 then skips
                    // the whole block and the filter stays hidden. Example: groups [A id 1, B id
                    // 2] and addDiscussionItem groups [id 2] give false at A and true again at B.
                    // A null addDiscussionItem with any groups leaves it false.
                    var canAdd = true
                    discussionsViewModel?.run run1@{
                        val groupFilterItems = getGroupItems() ?: return@run1

                        // The loop keeps running after canAdd turns true, because every group name
                        // still has to go into filterEntries.
                        if (!groupFilterItems.isEmpty()) {
                            canAdd = false

                            val filterEntries = mutableListOf<String?>()

                            groupFilterItems.forEach { groupFilterItem ->
                                filterEntries.add(groupFilterItem.name)

                                if (!canAdd) {
                                    if (addDiscussionItem?.groups?.firstOrNull { it.id == groupFilterItem.id  } != null) {
                                        canAdd = true
                                    }
                                }
                            }

                            // Names may be null and are passed to the adapter as they are; the
                            // list order matches the groupIndex used by showFilterName.
                            filterAdapter = FilterAdapter(safeContext, filterEntries.toTypedArray())

                            // Filter item is selected/displayed
                            filterLayout.setOnClickListener(FilterLayoutClickListener(this@ContentForumDiscussionsFragment, canAdd))

                            // Here this is the view model, so its current groupIndex picks the
                            // label.
                            showFilterName(this.groupIndex)

                            filterLayout.visibility = View.VISIBLE
                        }
                    }

                    // This branch only makes the button visible and never hides it.
                    if (canAdd) {
                        addFab.visibility = View.VISIBLE
                    }

                    showSortType(discussionsViewModel?.sortOrder ?: 0)
                    showFilterName(discussionsViewModel?.groupIndex ?: 0)

                    progressBar?.visibility = View.GONE
                    appbar?.visibility = View.VISIBLE
                }
                // A LOADING state only shows the progress bar and leaves the list and controls as
                // they are.
                LoadState.LOADING -> progressBar.visibility = View.VISIBLE
                else -> {
                    // On any other state the labels are redrawn from the view model's saved sort
                    // order and group index.
                    progressBar?.visibility = View.GONE
                    showSortType(discussionsViewModel?.sortOrder ?: 0)
                    showFilterName(discussionsViewModel?.groupIndex ?: 0)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        discussionsViewModel?.run {
            // The view model's forumId receives the course id.
            forumId = this@ContentForumDiscussionsFragment.courseId
            contentId = this@ContentForumDiscussionsFragment.contentId

            // A load starts at once when there are no groups or the add-discussion item is already
            // known. Otherwise fetchAddDiscussion runs first, and its result goes to callbacks
            // that receive the view model. The subscription is kept in the view model's
            // disposables.
            if (getGroupItems().isNullOrEmpty() || addDiscussionItem != null) {
                reloadDiscussions()
            } else {
                disposables.addAll(mContentForumRepositoryImpl.fetchAddDiscussion(contentId, true).subscribe(
                    GroupIndexCallback(this),
                    GroupSelectErrorCallback(this)
                ))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Before the first successful load forum is null, so the activity gets an empty forum id.
        addFab.setOnClickListener {
            startActivityForResult(
                ContentAddDiscussionCommentActivity.createIntent(
                    safeContext,
                    courseId,
                    contentId,
                    forum?.id ?: "",
                    0
                ),
                2002)

            AnalyticsTracker.firebaseAnalytics.logEvent("hsuforum_create_discussion_pressed", AnalyticsTracker.createItemBundle())
        }
        progressBar.background = null

        // Prepare the display in case of an empty discussion list
        emptyStateImageView.setImageResource(R.drawable.ic_empty_state_forum_discussions)
        emptyStateTitleTextView.setText(R.string.forum_discussion_no_discussions)
        emptyStateDescriptionTextView.setText(R.string.forum_discussion_no_discussions_description)
        // The empty-state layout is always made visible here, while the observer decides whether
        // its noDiscussionsScrollView parent is shown.
        emptyStateLayout.visibility = View.VISIBLE
    }

    /**
     * Indices 0 to 2 choose recent, most active and creation date, and any other value, including
     * a negative one, shows most likes. Example: 7 shows the most-likes string.
     */
    fun showSortType(sortOrder: Int) {
        sortTypeTextView.setText(
            when (sortOrder) {
                0 -> R.string.forum_discussion_sort_recent
                1 -> R.string.forum_discussion_sort_most_active
                2 -> R.string.forum_discussion_sort_creation_date
                else -> R.string.forum_discussion_sort_most_likes
            }
        )
    }

    /**
     * A null group list or an index out of range gives an empty label. Example: index 3 with two
     * groups leaves the text blank.
     */
    fun showFilterName(filterIndex: Int) {
        filterTypeTextView.text = discussionsViewModel?.getGroupItems()?.getOrNull(filterIndex)?.name ?: ""
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_content_forum
    }

}
