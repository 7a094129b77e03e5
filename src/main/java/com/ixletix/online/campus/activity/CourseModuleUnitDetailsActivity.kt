/*
 * Shows one unit of a course module: its title, subtitle, time and any availability restriction,
 * with a list built from the course's modules below it. onCreate reads the course, module and unit
 * ids from the intent before the base class runs. setupObservers builds the toolbar, adapter and
 * empty-state text. initViews observes three view-model streams and then starts the loads that
 * feed them. The list comes from getModules passed through CourseUnitFilter, the unit header from
 * CourseUnitLoader, and the toolbar title from loadCourse. Tapping a unit opens another instance
 * of this screen, and tapping a content item opens ContentActivity or an external view of its URL.
 */
package com.ixletix.online.campus.activity

import io.reactivex.Observable
import app.ui.adapter.CourseModuleAdapter
import app.ui.adapter.HtmlUtils
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.data.model.CourseModuleUnit
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.analytics.CourseUnitMapper
import app.content2.CourseUnitFilter
import app.content2.CourseUnitLoader
import viewmodel.BaseViewModel
import viewmodel.CourseModuleErrorHandler
import viewmodel.CourseUnitCallback
import viewmodel.CourseUnitsErrorCallback
import viewmodel.CourseViewModel
import viewmodel.ListResultConsumer2

class CourseModuleUnitDetailsActivity : BaseEmptyStateActivity() {
    private var units: List<CourseModuleUnit> = ArrayList()

    private lateinit var mViewModel: CourseViewModel
    private lateinit var mAdapter: CourseModuleAdapter
    override fun getLayoutResId() = R.layout.activity_course_module_units_details
    /**
     * These three ids come from intent extras, and each one is 0 when its extra is missing.
     */
    private var courseId = 0L
    private var moduleId = 0L
    private var unitId = 0L
    override fun createViewModel(): BaseViewModel {
        mViewModel =
            ViewModelProvider(this)
                .get(CourseViewModel::class.java)
        return mViewModel
    }

    override fun initViews() {
        mViewModel.moduleUnitsResult.observe(
            this,
            Observer {
                // Every status except LOADING ends the load. Only a SUCCESS with data replaces the
                // items, and then the adapter's count decides between the empty layout and the
                // list. For example, an error after rows were shown leaves itemCount above 0, so
                // the old rows stay visible.
                when (it.status) {
                    LoadState.LOADING -> {
                        findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    }

                    else -> {
                        if (it.status == LoadState.SUCCESS) {
                            @Suppress("UNCHECKED_CAST")
                            val data = it.data
                            if (data != null) {
                                units = data
                                mAdapter.setItems(data)
                            }
                        }

                        if (mAdapter.itemCount == 0) {
                            findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        } else {
                            findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        }
                        findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    }
                }
            }
        )
        // Only a SUCCESS with data touches the header. The subtitle and time views are made
        // visible only when CourseUnitMapper supplies those values, and are left untouched
        // otherwise.
        mViewModel.unitResult.observe(this, Observer {
            if (it.status == LoadState.SUCCESS) {
                val data = it.data
                if (data != null) {
                    val text = CourseUnitMapper.buildUnitText(data)
                    text.subTitle?.let {
                        Utils.setSpannedTextToTextView(
                            it, findViewById<MaterialTextView>(R.id.secondaryText)
                        )
                        findViewById<MaterialTextView>(R.id.secondaryText).visibility = View.VISIBLE
                    }
                    text.time?.let {
                        findViewById<MaterialTextView>(R.id.timeText).text = it
                        findViewById<MaterialTextView>(R.id.timeText).visibility = View.VISIBLE
                    }
                    Utils.setSpannedTextToTextView(
                        text.title,
                        findViewById<MaterialTextView>(R.id.mainText)
                    )
                    // The restriction text and icon appear only when availabilityInfo is present
                    // and htmlToSpanned returns non-null text for it.
                    data.availabilityInfo?.let {
                        HtmlUtils.htmlToSpanned(it)?.let { message ->
                            findViewById<MaterialTextView>(R.id.restrictedText).visibility = View.VISIBLE
                            findViewById<MaterialTextView>(R.id.restrictedText).text = message
                            findViewById<MaterialCardView>(R.id.restrictedIcon).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        // The course's shortName, converted from HTML, becomes the toolbar title. setupObservers
        // starts that title as empty.
        mViewModel.courseResult.observe(this, Observer {
            if (it.status == LoadState.SUCCESS) {
                val data =
                    it.data
                if (data != null) {
                    findViewById<MaterialToolbar>(R.id.topAppBar).title =
                        HtmlUtils.htmlToSpanned(data.shortName)
                }
            }
        })
        mViewModel.loadCourse(courseId)
        // Load the units of this module
        mViewModel.moduleUnitsResult.setValue(ViewModelActionState(LoadState.LOADING, null, null))
        // CourseUnitFilter maps the course's modules to this screen's list using all three ids.
        // Results go to ListResultConsumer2 and errors to CourseModuleErrorHandler.
        mViewModel.compositeDisposable.add(
            mViewModel.courseModulesRepository.getModules(courseId)
                .map(CourseUnitFilter(mViewModel.courseModulesRepository, courseId, moduleId, unitId))
                .subscribe(ListResultConsumer2(mViewModel), CourseModuleErrorHandler<Any>(mViewModel))
        )
        // Load the unit itself
        mViewModel.compositeDisposable.add(
            Observable.create(CourseUnitLoader(mViewModel.courseModulesRepository, courseId, moduleId, unitId))
                .subscribe(CourseUnitCallback<Any>(mViewModel), CourseUnitsErrorCallback<Any>(mViewModel))
        )
    }

    override fun setupObservers() {
        findViewById<MaterialToolbar>(R.id.topAppBar).title = ""
        mAdapter = CourseModuleAdapter(object : CourseModuleAdapter.ModuleActionListener {
            override fun onLinkClicked(contentId: Long, title: String?, url: String?) {
                // An item without a URL opens inside the app in ContentActivity for this course.
                // One with a URL is opened externally.
                if (url.isNullOrEmpty()) {
                    startActivity(
                        ContentActivity.createIntent(
                            this@CourseModuleUnitDetailsActivity,
                            courseId = courseId,
                            contentId = contentId,
                            title = title,
                        ).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    )
                } else {
                    val context: Context = this@CourseModuleUnitDetailsActivity
                    // Open the link in a custom tab, falling back to a plain view intent
                    try {
                        // The VIEW intent is built by hand with custom-tabs extras: a SESSION
                        // entry holding a null binder, instant apps enabled and a share state. The
                        // URL is then set as its data.
                        val intent = Intent("android.intent.action.VIEW")
                        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                            val bundle = Bundle()
                            bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                            intent.putExtras(bundle)
                        }
                        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                        intent.putExtras(Bundle())
                        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                        intent.data = Uri.parse(url)
                        ContextCompat.startActivity(context, intent, null)
                    } catch (e: Exception) {
                        // Reached when the first start throws, for example when no activity
                        // handles that intent. A plain VIEW intent is tried next, and if that also
                        // throws the error is swallowed, so the tap does nothing.
                        try {
                            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                        } catch (ignored: Exception) {
                        }
                    }
                }


            }

            override fun onModuleClicked(moduleId: Long) {
            }

            // Opens this same screen for the tapped unit and keeps the current course and module
            // ids. The unitId parameter shadows the field, so the new unit's id is the one sent.
            override fun onUnitClicked(unitId: Long) {
                val intent: Intent = Intent(
                    this@CourseModuleUnitDetailsActivity,
                    CourseModuleUnitDetailsActivity::class.java
                )
                intent.putExtra("INTENT_COURSE_ID", courseId)
                intent.putExtra("INTENT_MODULE_ID", moduleId)
                intent.putExtra("INTENT_UNIT_ID", unitId)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        setSupportActionBar(findViewById(R.id.topAppBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(
                this@CourseModuleUnitDetailsActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = this@CourseModuleUnitDetailsActivity.mAdapter
        }
        // Search is hidden here, and the empty-state image and text are set for this screen.
        findViewById<MaterialCardView>(R.id.searchWrapper).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.emptyStateImageView)
            .setImageResource(R.drawable.ic_empty_state_units)
        findViewById<MaterialTextView>(R.id.emptyStateTitleTextView)
            .setText(R.string.entries_no_data)
        findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView)
            .setText(R.string.no_entries_description)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // All three ids are read before super.onCreate so they are set before the overridden hooks
        // can use them. initViews passes them to the loaders.
        courseId = intent.getLongExtra("INTENT_COURSE_ID", 0L)
        moduleId = intent.getLongExtra("INTENT_MODULE_ID", 0L)
        unitId = intent.getLongExtra("INTENT_UNIT_ID", 0L)
        super.onCreate(savedInstanceState)
    }
}
