/*
 * Shows an assignment's grading rubric. It takes an HTML fragment from the launching intent and
 * uses Jsoup to extract each criterion's description and its scored levels. The result is posted
 * as a SUCCESS state on the view model's scoreResult. An observer of that LiveData feeds the list
 * into the adapter that setupObservers attaches to the RecyclerView. The view model's assignFilter
 * keeps the parsed HTML, so parsing runs once per view model.
 */
package com.ixletix.online.campus.activity

import org.jsoup.select.Collector
import org.jsoup.select.QueryParser
import org.jsoup.helper.Validate
import org.jsoup.Jsoup
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.campus.listeners.BaseEmptyStateActivity
import app.ui.adapter.ContentAssignScoreAdapter
import app.analytics.ViewModelActionState
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.ixletix.online.campus.data.model.ContentAssignScoreBaseItem
import com.ixletix.online.campus.data.model.ContentAssignScoreItem
import com.ixletix.online.campus.utils.LoadState
import viewmodel.AssignGradeViewModel
import viewmodel.BaseViewModel
import org.jsoup.nodes.Element
import java.util.ArrayList
import java.util.HashMap

class ContentAssignGradeDetailsActivity : BaseEmptyStateActivity() {

    private lateinit var mAssignGradeViewModel: AssignGradeViewModel
    /**
     * Filled from the INTENT_HTML extra in onCreate, or an empty string when the extra is missing.
     */
    private var html: String = ""
    /**
     * Created in setupObservers; the observer drops any score list that arrives while it is still
     * null.
     */
    private var adapter: ContentAssignScoreAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_content_assign_grade
    }

    override fun createViewModel(): BaseViewModel {
        mAssignGradeViewModel = ViewModelProvider(this)[AssignGradeViewModel::class.java]
        return mAssignGradeViewModel
    }

    override fun initViews() {
        mAssignGradeViewModel.scoreResult.observe(this) { state: ViewModelActionState<List<ContentAssignScoreBaseItem>> ->
            if (state.status === LoadState.SUCCESS) {
                state.data?.let { data ->
                    adapter?.let { scoreAdapter ->
                        scoreAdapter.items = data
                        scoreAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        html?.let { html ->
            if (mAssignGradeViewModel.assignFilter.isEmpty()) {
                mAssignGradeViewModel.assignFilter = html
                val filterList: MutableList<ContentAssignScoreBaseItem> = ArrayList()
                val fileReader = Jsoup.parse(html)
                val body = fileReader.getElementsByClass("criterion")
                for (criterion in body) {
                    val descriptions = criterion.getElementsByClass("description")
                    if (descriptions.isNotEmpty()) {
                        // Only the first description element becomes a header item; a criterion
                        // without one adds no header, but its levels are still added.
                        filterList.add(ContentAssignScoreBaseItem(descriptions[0].text()))
                    }

                    val levels: List<Element>
                    run {
                        // Selects the "td.level" cells of this criterion
                        val criterias = "td.level"
                        Validate.notEmpty(criterias)
                        val evaluator = QueryParser.parse(criterias)
                        Validate.notNull(evaluator)
                        Validate.notNull(criterion)
                        // Collects every element within the criterion, the criterion itself
                        // included, that matches td.level; Validate throws
                        // IllegalArgumentException on an empty query or null input.
                        levels = Collector.collect(evaluator, criterion)
                    }
                    for (level in levels) {
                        var isChecked = false
                        if (level.hasClass("checked")) {
                            isChecked = true
                        }
                        var definition = ""
                        var score = ""
                        val definitions = level.getElementsByClass("definition")
                        // The score is read only when a definition exists, and an item is added
                        // only when both texts are non-empty. For example, a checked level with
                        // definition "Good" and scorevalue "3" becomes
                        // ContentAssignScoreItem("Good", "3", true), while a level missing
                        // scorevalue is skipped.
                        if (definitions.isNotEmpty()) {
                            definition = definitions[0].text()
                            val scores = level.getElementsByClass("scorevalue")
                            if (scores.isNotEmpty()) {
                                score = scores[0].text()
                            }
                        }
                        if (definition.isNotEmpty() && score.isNotEmpty()) {
                            filterList.add(ContentAssignScoreItem(definition, score, isChecked))
                        }
                    }
                }
                // postValue hands the list to the main thread, so the observer above receives it
                // after this method returns.
                mAssignGradeViewModel.scoreResult.postValue(ViewModelActionState(LoadState.SUCCESS, filterList, null, null))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The HTML is read before super.onCreate so it is already set while that call runs.
        html = intent?.getStringExtra("INTENT_HTML") ?: ""
        super.onCreate(savedInstanceState)
    }

    /**
     * Sets the toolbar title, makes the toolbar the action bar with an up arrow, and gives the
     * list a vertical layout and the score adapter.
     */
    override fun setupObservers() {
        (getCachedView(R.id.topAppBar) as MaterialToolbar)
            .title = "Grade"
        setSupportActionBar(getCachedView(R.id.topAppBar) as MaterialToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adapter = ContentAssignScoreAdapter(this)
        (getCachedView(R.id.recyclerView) as RecyclerView)
            .layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        (getCachedView(R.id.recyclerView) as RecyclerView)
            .adapter = adapter
    }

    private val views = HashMap<Int, View?>()

    override fun getCachedView(@IdRes id: Int): View? {
        // Caches each findViewById result by id; ids with no view store null, which getOrPut
        // treats as absent, so those ids are looked up again on every call.
        return views.getOrPut(id) { findViewById(id) }
    }
}
