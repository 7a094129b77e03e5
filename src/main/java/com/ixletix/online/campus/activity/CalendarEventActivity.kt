/*
 * Shows the details of one calendar event. The course id, timestamp and event id arrive as intent
 * extras, and the event is taken from the repository's eventsCache instead of being fetched. The
 * lookup result is pushed into calendarDayEvents. Its observer fills in the title, date, course
 * link and optional activity link, and renders a non-blank description as themed HTML using the
 * session token. A missing event shows an error toast and closes the screen.
 */
package com.ixletix.online.campus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.campus.listeners.BaseEmptyStateActivity
import app.campus.listeners.CalendarContentClickListener
import app.campus.listeners.CalendarCourseClickListener
import app.campus.listeners.CalendarEventWebViewCallback
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import di.DaggerAppComponent
import kotlinx.android.synthetic.main.activity_calendar_event.*
import viewmodel.BaseViewModel
import viewmodel.CalendarDayEventViewModel

class CalendarEventActivity : BaseEmptyStateActivity() {

    var courseId: Long = -1
    private var time: Long = -1
    private var eventId: Long = -1

    private lateinit var viewModel: CalendarDayEventViewModel
    private lateinit var dataStorageHelper: SessionStore

    companion object {
        @JvmStatic
        fun createIntent(context: Context, courseId: Long, time: Long, eventId: Long): Intent {
            val intent = Intent(context, CalendarEventActivity::class.java)
            intent.putExtra("INTENT_COURSE_ID", courseId)
            intent.putExtra("INTENT_TIME", time)
            intent.putExtra("INTENT_EVENT_ID", eventId)
            return intent
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_calendar_event

    override fun onCreate(savedInstanceState: Bundle?) {
        // The session store is fetched before super.onCreate, like the extras, so it is ready
        // before any setup code the base class may run.
        dataStorageHelper = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()
        courseId = intent.getLongExtra("INTENT_COURSE_ID", -1)
        time = intent.getLongExtra("INTENT_TIME", -1)
        eventId = intent.getLongExtra("INTENT_EVENT_ID", -1)
        super.onCreate(savedInstanceState)
    }

    override fun createViewModel(): BaseViewModel =
            ViewModelProvider(this).get(CalendarDayEventViewModel::class.java).also { viewModel = it }

    override fun setupObservers() {
        topAppBar.title = Utils.formatDate(time)
        setSupportActionBar(topAppBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun initViews() {
        viewModel.calendarDayEvents.observe(this, {
            when (it.status) {
                LoadState.SUCCESS -> {
                    it.data?.also { items ->
                        subTitleTextView.text = items.name
                        // timeStart is in seconds and is scaled to milliseconds, so 1700000000
                        // becomes 1700000000000.
                        dayTextView.text = Utils.formatTimestamp(items.timeStart * 1000, "EEEE, dd MMMM, yyyy")
                        eventTypeTextView.setText(R.string.calendar_course_event)

                        // The HTML is reduced to plain text only to test whether it has visible
                        // content. The original HTML, not this text, is what gets rendered.
                        val description = Utils.htmlToSpanned(items.description).toString()
                        if (!description.trim().isBlank()) {
                            val html = Utils.buildHtml(CampusContentUtils.themeCssUrl, items.description)
                            val authToken = dataStorageHelper.getToken()
                            // A null token becomes an empty string for the HTML step, while the
                            // callback gets the token unchanged. This branch does not hide the
                            // progress bar itself.
                            subscriptions.add(Utils.getHtmlWithToken(html, authToken ?: "", false).subscribe(
                                    CalendarEventWebViewCallback<String>(this, authToken))
                            )
                        } else {
                            progressBar.visibility = View.GONE
                        }

                        courseLayout.text = items.course.fullName
                        courseLayout.setOnClickListener(CalendarCourseClickListener(this, items))

                        // The activity link shows only when instance is positive. Zero or a
                        // negative value hides it.
                        if (items.instance > 0) {
                            activityLayout.setOnClickListener(CalendarContentClickListener(this, items))
                            activityLayout.visibility = View.VISIBLE
                        } else {
                            activityLayout.visibility = View.GONE
                        }
                    }
                }

                LoadState.ERROR -> {
                    Toast.makeText(this@CalendarEventActivity, it.message, Toast.LENGTH_LONG).show()
                    finish()
                }

                LoadState.LOADING -> progressBar.visibility = View.VISIBLE
            }
        })

        // Look up the event among the already loaded ones
        viewModel.calendarDayEvents.value = ViewModelActionState(LoadState.LOADING, null, null)
        // The cache is keyed by event id. Any miss takes the error path below, which shows the
        // message and finishes the screen. Nothing is fetched here.
        val item = viewModel.repository.eventsCache[eventId]
        if (item != null) {
            viewModel.calendarDayEvents.value = ViewModelActionState(LoadState.SUCCESS, item, null, null)
        } else {
            val message = viewModel.context.getString(R.string.something_went_wrong)
            viewModel.calendarDayEvents.value = ViewModelActionState(LoadState.ERROR, null, message)
        }
    }
}
