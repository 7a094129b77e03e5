/*
 * Shows the entries of one glossary, picked by the course and content ids in the arguments, and
 * lets the user search them, refresh them, open one or add a new one. All state comes through the
 * activity-scoped GlossaryViewModel: loadEntries feeds entriesState, a search feeds its own Rx
 * chain, and an id lookup feeds entryIdState, each drawn by its own observer. The last successful
 * response is kept in glossaryResponse, which search, the add button and the add screen's title
 * all read. onAttach must run before onViewCreated, because the observers, the first load and
 * every later callback use the view model and ids it sets. Returning from the add screen clears
 * the repository's entry map and reloads.
 */
package app.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.activity.ContentGlossaryAddEntryActivity
import com.ixletix.online.campus.activity.ContentGlossaryEntryActivity
import com.ixletix.online.campus.data.model.ContentGlossaryEntriesResponse
import com.ixletix.online.campus.data.model.GlossaryEntryData
import com.ixletix.online.campus.utils.LoadState

import app.ui.adapter.GlossaryAdapter

import app.analytics.AnalyticsTracker as AnalyticsManager
import app.analytics.ViewModelActionState as Resource

import app.content2.GlossaryIdMapper
import app.content2.GlossariesLoader as GlossaryListSource

import viewmodel.DetailErrorCallback
import viewmodel.GlossaryFilterCallable
import viewmodel.GlossaryViewModel
import viewmodel.ItemsSuccessConsumer
import viewmodel.LongResultConsumer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContentGlossaryEntriesFragment : BaseFragment(), GlossaryAdapter.GlossaryEntryListener {

    /**
     * Built in onViewCreated with this fragment as listener, so row taps reach onEntryClicked; the
     * observers swap its whole list and redraw every row.
     */
    private lateinit var adapter: GlossaryAdapter
    /**
     * Null until the first SUCCESS arrives; after that it holds the last loaded response even
     * while a search narrows the shown list.
     */
    private var glossaryResponse: ContentGlossaryEntriesResponse? = null
    /**
     * Stays -1 only when there is no arguments bundle at all; see onAttach.
     */
    private var courseId: Long = -1L
    private var contentId: Long = -1L
    /**
     * A plain field, not saved in the bundle, so a recreated fragment starts false and adds the
     * intro again.
     */
    private var introShown: Boolean = false

    private lateinit var viewModel: GlossaryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the system never calls onCreateOptionsMenu for this fragment, and no
        // search box appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // With no context the menu is left uninflated, so there is no search item.
        context ?: return
        menuInflater.inflate(R.menu.search, menu)
        val item = menu.findItem(R.id.search)
        (item.actionView as SearchView).also {
            // The lookup can return null, in which case the safe call skips the recolouring and
            // the rest still runs.
            it.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
                ?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorSurface))
            it.queryHint = getString(R.string.units_filters)
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    performSearch(query)
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // An empty query brings the intro panel back, and any text hides it;
                    // performSearch still runs either way, with "" in the empty case.
                    if (newText.isNullOrEmpty()) {
                        requireView().findViewById<FragmentContainerView>(R.id.showMoreFragment).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<FragmentContainerView>(R.id.showMoreFragment).visibility = View.GONE
                    }
                    performSearch(newText)
                    return true
                }
            })
        }
    }

    /**
     * A null query does nothing and leaves the current list. Otherwise it filters the entries held
     * at call time, or an empty list before the first load. The filter runs on the io scheduler
     * and its results are delivered on the main thread.
     */
    private fun performSearch(newText: String?) {
        val glossaryViewModel = viewModel
        val entries = glossaryResponse?.entries ?: ArrayList()
        newText?.let {
            // Only the latest search stays subscribed
            glossaryViewModel.compositeDisposable.clear()
            glossaryViewModel.compositeDisposable.add(
                Observable.defer(GlossaryFilterCallable(it, entries) as java.util.concurrent.Callable<Observable<List<GlossaryEntryData>>>)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ItemsSuccessConsumer(glossaryViewModel))
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoping to the activity shares one view model with the activity, so its LiveData values
        // outlive this fragment's views.
        activity?.let { viewModel = ViewModelProvider(it).get(GlossaryViewModel::class.java) }
        // Bundle.getLong returns 0 for a missing key, so with arguments present but no course id,
        // courseId becomes 0, not -1.
        arguments?.getLong("ARG_COURSE_ID")?.let { courseId = it }
        arguments?.getLong("ARG_CONTENT_ID")?.let { contentId = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GlossaryAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<AppCompatImageView>(R.id.emptyStateImageView).setImageResource(R.drawable.ic_empty_state_entries)
        requireView().findViewById<MaterialTextView>(R.id.emptyStateTitleTextView).setText(R.string.entries_no_data)
        requireView().findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView).setText(R.string.no_entries_description)

        // Every status first stops the swipe spinner, including LOADING.
        viewModel.entriesState.observe(viewLifecycleOwner, Observer {
            run {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                when (it.status) {
                    // While loading, the list stays visible under the progress overlay and the
                    // empty state is hidden.
                    LoadState.LOADING ->{
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                    }
                    else -> {
                        if (it.status == LoadState.SUCCESS) {
                            it.data?.let {
                                // Only a non-null empty list shows the empty state. Null entries
                                // leave the view and the adapter as they were.
                                if (it.entries?.isEmpty() == true) {
                                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                    requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
                                }
                            }

                            it.data?.let {
                                glossaryResponse = it
                                // A null or empty intro hides the panel on every success, even if
                                // an intro was shown earlier.
                                if (it.intro.isNullOrEmpty()) {
                                    requireView().findViewById<FragmentContainerView>(R.id.showMoreFragment).isVisible = false
                                } else if (!introShown) {
                                    // The intro fragment outlives reloads of this list and is
                                    // added once per instance.
                                    childFragmentManager.beginTransaction()
                                        .replace(
                                            R.id.showMoreFragment,
                                            ComponentFragment().apply {
                                                // The intro fragment receives the intro HTML and the
                                                // glossary name, with -1 and null for the other two
                                                // keys.
                                                arguments = Bundle().apply {
                                                    putString("ARG_HTML", it.intro)
                                                    putString("ARG_TITLE", it.name)
                                                    putLong("ARG_CM_ID", -1)
                                                    putSerializable("ARG_COMPONENT", null)
                                                }
                                            }
                                        )
                                        .commit()
                                    // Set right after the commit, so later successes skip the
                                    // replace even if the intro text has changed.
                                    introShown = true
                                }
                                it.entries?.let { entries ->
                                    adapter.entries = entries
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                        // An error hides the list and shows the same empty state used for no data.
                        if (it.status == LoadState.ERROR) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
                        }
                        // The overlay is hidden for every non-LOADING status, not only SUCCESS and
                        // ERROR.
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    }
                }
            }
        })
        // Only SUCCESS is handled. A null data payload keeps the old list, and the item count of
        // that list still decides which view shows.
        viewModel.entryListState.observe(viewLifecycleOwner, Observer {
            run {
                if (it.status == LoadState.SUCCESS) {
                    it.data?.let {
                        adapter.entries = it
                        adapter.notifyDataSetChanged()
                    }

                    // For example, a result with zero items shows the empty layout and hides the
                    // list; three items do the reverse.
                    if (adapter.itemCount == 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                }
            }
        })
        // A lookup result held from before this view was created is not acted on again.
        val heldIdState = viewModel.entryIdState.value
        viewModel.entryIdState.observe(viewLifecycleOwner, Observer {
            run {
                if (it.status == LoadState.LOADING) {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                }
                // The check is by identity: LiveData redelivers its held value on observe, and
                // that same instance is skipped. Any newly set Resource passes, even one with
                // equal contents.
                if (it.status == LoadState.SUCCESS && it !== heldIdState) {
                    startActivityForResult(
                        ContentGlossaryAddEntryActivity.createIntent(
                            getFragmentContext(),
                            it.data,
                            glossaryResponse?.name
                        ), 400
                    )
                }
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            }
        })
        // Empties the repository's entriesByGlossary map before calling loadEntries again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            viewModel.run {
                viewModel.mContentGlossaryRepositoryImpl.entriesByGlossary.clear()
                viewModel.loadEntries(courseId, contentId)
            }
        }
        requireView().findViewById<MaterialButton>(R.id.addEntry)
            .setOnClickListener {
                // Any loaded entry carries the glossary id, so the first one is used. With no
                // entries or a null id, control falls through to the lookup.
                glossaryResponse?.entries?.getOrNull(0)?.glossaryId?.let { glossaryId ->
                    startActivityForResult(
                        ContentGlossaryAddEntryActivity.createIntent(
                            getFragmentContext(),
                            glossaryId.toLong(),
                            glossaryResponse?.name
                        ), 400
                    )
                    return@setOnClickListener
                }

                // No glossary id known yet: resolve it for the course and content first
                val glossaryViewModel = viewModel
                // Set synchronously, so the observer shows the overlay before the lookup is
                // subscribed.
                glossaryViewModel.entryIdState.value = Resource(LoadState.LOADING, null, null)
                // Lists the course's glossaries, maps them with contentId to one Long id, and
                // hands that id to LongResultConsumer or any error to DetailErrorCallback. No
                // subscribeOn is applied.
                glossaryViewModel.compositeDisposable.add(
                    Observable.create(GlossaryListSource<Any>(glossaryViewModel.mContentGlossaryRepositoryImpl, courseId))
                        .flatMap(GlossaryIdMapper<Any, Any>(contentId) as io.reactivex.functions.Function<Any, Observable<Long>>)
                        .subscribe(LongResultConsumer<Any>(glossaryViewModel), DetailErrorCallback(glossaryViewModel))
                )
            }
        // Runs after every observer is registered, so its states reach a fully wired view.
        viewModel.loadEntries(courseId, contentId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Does nothing without a context or if either id is null. The analytics event is logged before
     * the entry screen opens.
     */
    override fun onEntryClicked(glossaryId: Long?, entryId: Long?) {
        val context = context ?: return
        entryId ?: return
        glossaryId ?: return
        AnalyticsManager.firebaseAnalytics.logEvent("glossary_entry_view_open", AnalyticsManager.createItemBundle())
        context.startActivity(
            Intent(context, ContentGlossaryEntryActivity::class.java)
                .putExtra("INTENT_GLOSSARY_ID", glossaryId)
                .putExtra("INTENT_ENTRY_ID", entryId)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        )
    }

    /**
     * This layout must contain every view id looked up in this class.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_content_glossary
    }

    /**
     * Code 400 matches both add-entry launches, and any result code, including a cancel, triggers
     * a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 400) {
            viewModel.mContentGlossaryRepositoryImpl.entriesByGlossary.clear()
            viewModel.loadEntries(courseId, contentId)
        }
    }
}
