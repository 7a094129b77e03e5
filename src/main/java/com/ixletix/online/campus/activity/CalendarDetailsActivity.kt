/*
 * Shows one day's calendar events for a course. It reads a course id and a timestamp from the
 * intent, puts that date in the app bar and lists the events in a vertical RecyclerView. The view
 * model's calendarEvents LiveData carries the load: this activity sets it to LOADING, then starts
 * a repository fetch whose callbacks feed it. Tapping an event opens CalendarEventActivity for
 * that event.
 */
package com.ixletix.online.campus.activity

import app.ui.adapter.CalendarDayEventsAdapter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.campus.listeners.BaseEmptyStateActivity
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.CalendarDayEventItem
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.analytics.ViewModelActionState
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_calendar_details.*
import viewmodel.BaseViewModel
import viewmodel.CalendarErrorHandler
import viewmodel.CalendarEventsCallback
import viewmodel.CalendarViewModel

class CalendarDetailsActivity : BaseEmptyStateActivity() {

    /**
     * Both default to -1 when the intent lacks the extra, and nothing here checks for that.
     */
    private var courseId: Long = -1
    private var time: Long = -1

    private lateinit var adapter: CalendarDayEventsAdapter
    private lateinit var viewModel: CalendarViewModel

    override fun getLayoutResId(): Int = R.layout.activity_calendar_details

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are read before super.onCreate, so the fields are already set if the base class's
        // onCreate goes on to the setup methods that use them.
        courseId = intent.getLongExtra("INTENT_COURSE_ID", -1)
        time = intent.getLongExtra("INTENT_TIME", -1)
        super.onCreate(savedInstanceState)
    }

    /**
     * The provider's instance is kept in viewModel so that initViews can reach its LiveData,
     * repository and disposables.
     */
    override fun createViewModel(): BaseViewModel =
            ViewModelProvider(this).get(CalendarViewModel::class.java).also { viewModel = it }

    override fun setupObservers() {
        topAppBar.title = Utils.formatDate(time)
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adapter = CalendarDayEventsAdapter(object : CalendarDayEventsAdapter.CalendarEventListener {
            override fun onEventClick(event: CalendarDayEventItem) {
                startActivity(CalendarEventActivity.createIntent(this@CalendarDetailsActivity, courseId, time, event.id))
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    override fun initViews() {
        viewModel.calendarEvents.observe(this, {
            when (it.status) {
                LoadState.SUCCESS -> {
                    // The adapter's list is replaced as a whole. Null data leaves the old list in
                    // place but still hides the progress bar.
                    it.data?.also { items ->
                        adapter.events.clear()
                        adapter.events.addAll(items)
                        adapter.notifyDataSetChanged()
                    }
                    progressBar.visibility = View.GONE
                }

                LoadState.ERROR -> {
                    // Any error shows the message and closes the screen. There is no retry.
                    Toast.makeText(this@CalendarDetailsActivity, it.message, Toast.LENGTH_LONG).show()
                    finish()
                }

                LoadState.LOADING -> progressBar.visibility = View.VISIBLE
            }
        })

        // Load the events of the selected day's month
        viewModel.calendarEvents.value = ViewModelActionState(LoadState.LOADING, null, null)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so a March timestamp passes 2. The repository query covers
        // the whole month, and the day goes only to the callback.
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        viewModel.compositeDisposable.add(
                viewModel.calendarRepo.getCourseEvents(courseId, month, year)
                        .subscribe(CalendarEventsCallback<Any>(viewModel, day), CalendarErrorHandler<Any>(viewModel))
        )
    }
}
