/*
 * Shows a month calendar that marks days with events, a course picker, and a list of the chosen
 * course's upcoming events, all fed by a view model scoped to the activity. onViewCreated wires
 * everything in one pass: it restores the sync switch, registers the permission launcher and
 * attaches the list adapter. It then observes courses, calendar days and sync status, and finally
 * starts the course fetch and the first month's event load. Course picks and page turns go back to
 * the view model through loadEvents, and the calendarDays result it produces redraws both the
 * markers and the list. The sync status value picks one step of the sync flow: 0 shows a prompt
 * dialog, 1 requests permissions and 2 offers a choice among the device's calendars.
 */
package app.ui.campus

import app.ui.adapter.CalendarDayEventAdapter
import app.ui.adapter.CalendarDialogAdapter
import app.ui.adapter.FilterAdapter
import app.analytics.PermissionHelper
import app.analytics.ViewModelActionState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.activity.CalendarDetailsActivity
import com.ixletix.online.campus.activity.CalendarEventActivity
import com.ixletix.online.campus.data.model.CalendarDayEventItem
import com.ixletix.online.campus.utils.LoadState
import app.content.EmptyStateFragment
import java.util.Calendar
import app.campus.listeners.PreferenceHelper
import com.applandeo.materialcalendarview.utils.setMidnight
import viewmodel.CalendarViewModel2
import viewmodel.CourseErrorCallback
import viewmodel.CourseListCallback

/**
 * Calendar screen with a course filter, a month view marking event days, and the selected course's
 * upcoming events. The sync switch drives a prompt, permission and calendar-choice flow through
 * syncStatus.
 */
class CalendarFragment : EmptyStateFragment() {

  companion object {
    private val ALL_COURSES_INDEX = 0

    /**
     * Writes the filter entry at index into the course label, where index 0 is the all-courses
     * entry; nothing happens when the fragment has no view.
     */
    fun CalendarFragment.updateCourseLabel(index: Int) {
      view?.findViewById<TextView>(R.id.selectCourseTextView)?.text = courseAdapter?.getItem(index)
    }
  }

  /**
   * Set in onAttach from the activity's ViewModelProvider, so it must exist before onViewCreated
   * reads it.
   */
  private lateinit var mViewModel: CalendarViewModel2
  /**
   * Null until the first successful course load; the course picker ignores clicks while it is
   * null.
   */
  private var courseAdapter: FilterAdapter? = null
  private lateinit var mCalendarFirstEventsAdapter: CalendarDayEventAdapter
  private lateinit var mRequestActivityResult: ActivityResultLauncher<Array<String>>
  private var dialog: AlertDialog? = null
  /**
   * Day markers built from calendarDays results and handed to the calendar view; they are emptied
   * only when another course is picked.
   */
  private val eventDays = ArrayList<EventDay>()

  override val layoutResId: Int get() {
    return R.layout.fragment_calendar
  }

  override fun getEmptyStateView(): View {
    return requireView().findViewById(R.id.recyclerView)
  }

  fun getViewModel(): CalendarViewModel2 {
    return mViewModel
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    activity?.let {
      // Scoped to the activity, so a recreated view gets the same view model instance back, along
      // with its loaded courses, selection and sync state.
      mViewModel = ViewModelProvider(it).get(CalendarViewModel2::class.java)
    }
  }

  override fun onDestroyView() {
    // Dismissing here keeps a sync or calendar dialog from outliving the view whose switch and
    // listeners it refers to.
    dialog?.dismiss()
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<AppCompatImageView>(R.id.emptyStateImageView)
        .setImageResource(R.drawable.ic_empty_state_entries)
    requireView().findViewById<MaterialTextView>(R.id.emptyStateTitleTextView)
        .setText(R.string.calendar_empty_state_title)
    requireView().findViewById<MaterialTextView>(R.id.emptyStateDescriptionTextView)
        .setText(R.string.no_entries_description)
    // The stored state is applied before the listener is attached, so restoring the switch does
    // not rerun the sync reset below.
    requireView().findViewById<SwitchCompat>(R.id.syncSwitch).isChecked =
        mViewModel.mDataStorageHelper.getString("IS_CALENDAR_SYNC_ENABLED") == "1"
    requireView().findViewById<SwitchCompat>(R.id.syncSwitch).setOnCheckedChangeListener { _, isChecked ->
      mViewModel.mDataStorageHelper.setFirstCalendarSyncDone(false)
      PreferenceHelper.setPreference(mViewModel.mDataStorageHelper, "IS_CALENDAR_SYNC_ENABLED", if (isChecked) "1" else "0")
      if (isChecked) {
        PreferenceHelper.setPreference(mViewModel.mDataStorageHelper, "SYNC_CALENDAR_ID", "-1")
        val model = mViewModel
        model.calendarDays.value?.data?.let { model.syncEvents(it) }
      }
    }
    mRequestActivityResult = registerForActivityResult(RequestMultiplePermissions()) { result ->
      val granted = result.values.all { it }
      if (granted) {
        val model = mViewModel
        model.calendarDays.value?.data?.let { model.syncEvents(it) }
      }
    }
    val layoutManager = LinearLayoutManager(safeContext)
    requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
    mCalendarFirstEventsAdapter = CalendarDayEventAdapter(object : CalendarDayEventAdapter.EventClickCallback {
      override fun onEventClick(calendarDayEventItem: CalendarDayEventItem) {
        // Event start times are in seconds and the activity takes milliseconds, so a start of 90
        // is passed as 90000.
        val intent = CalendarEventActivity.createIntent(safeContext, mViewModel.selectedCourseId, calendarDayEventItem.timeStart * 1000, calendarDayEventItem.id)
        startActivity(intent)
      }
    })
    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mCalendarFirstEventsAdapter
    mViewModel.courses.observe(viewLifecycleOwner) { state ->
      if (state.status == LoadState.SUCCESS) {
        // Entry 0 is the all-courses label, so course n of the fetched list sits at index n+1; a
        // course with no full name shows as an empty string.
        val list = ArrayList<String>()
        list.add(getString(R.string.calendar_select_course_all))
        state.data?.let { list.addAll(it.map { course -> course.fullName ?: "" }) }
        courseAdapter = FilterAdapter(safeContext, list.toTypedArray())
        updateCourseLabel(mViewModel.selectedIndex)
      }
    }
    mViewModel.calendarDays.observe(viewLifecycleOwner) { state ->
      if (state.status == LoadState.SUCCESS) {
        state.data?.forEach {
          val calendar = Calendar.getInstance()
          // Timestamps arrive in seconds; multiplying by 1000 gives milliseconds, and setMidnight
          // drops the time of day so the marker lands on that date's cell.
          calendar.timeInMillis = it.timestamp * 1000
          calendar.setMidnight()
          // Mark the day in the calendar view.
          eventDays.add(EventDay(calendar, R.drawable.ic_calendar_event_dot))
        }
        requireView().findViewById<CalendarView>(R.id.calendarView).setEvents(eventDays)
        // The list comes from the repository's upcoming map keyed by the selected course id, not
        // from the calendarDays data; a missing key or an empty list shows the empty state
        // instead.
        val eventsForSelectedCourse = mViewModel.mCalendarRepositoryImpl.upcomingByCourse[mViewModel.selectedCourseId]
        if (eventsForSelectedCourse.isNullOrEmpty()) {
          requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
          requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
          mCalendarFirstEventsAdapter.events.clear()
          mCalendarFirstEventsAdapter.events.addAll(eventsForSelectedCourse)
          mCalendarFirstEventsAdapter.notifyDataSetChanged()
          requireView().findViewById<ConstraintLayout>(R.id.emptyStateLayout).visibility = View.GONE
          requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
      }
    }
    mViewModel.syncStatus.observe(viewLifecycleOwner) { state ->
      if (state.status == LoadState.SUCCESS) {
        when(state.data) {
          0 -> {
            // Status 0 asks whether to sync. OK switches the toggle on, which runs the switch
            // listener when it was off; cancelling clears the first-sync-done flag.
            dialog = AlertDialog.Builder(safeContext)
                .setMessage(R.string.calendar_sync_dialog_description)
                .setTitle(R.string.calendar_sync_dialog_title)
                .setCancelable(true)
                .setOnCancelListener(SyncCancelListener(this))
                .setPositiveButton(R.string.dialog_ok, SyncPositiveListener(this))
                .setNegativeButton(R.string.calendar_sync_dialog_not_now, SyncOffClickListener(this))
                .show()
          }
          // Status 1 only requests the calendar permissions; the launcher's callback starts the
          // sync once all of them are granted.
          1 -> {
            // Just ask for permission
            mRequestActivityResult.launch(PermissionHelper.CalendarPermissions.PERMISSIONS)
          }
          2 -> {
            // Status 2 reads the device calendars from the calendar provider. Columns are read by
            // position in this projection, so 0 is the id, 1 the account name and 2 the display
            // name.
            val projection = arrayOf("_id", "account_name", "calendar_displayName", "ownerAccount")
            val cur = safeContext.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null)
            cur?.let {
              // use cursor to access the calendars
              it.moveToFirst()
              val length = it.count
              var calendarIds = 0
              // With no calendars, the user is told so and the switch is turned off, which also
              // stores sync as disabled through the switch listener.
              if (length == 0) {
                it.close()
                Toast.makeText(safeContext, R.string.calendar_no_calendars, Toast.LENGTH_SHORT).show()
                requireView().findViewById<SwitchCompat>(R.id.syncSwitch).isChecked = false
              } else {
                val calendarList = IntArray(length)
                val calendarDescription = ArrayList<Pair<String, String>>()
                // Row i puts the id from column 0 into calendarList[i] and adds the display-name
                // and account-name pair, so a dialog position maps straight to a calendar id.
                for (i in 0 until length) {
                  calendarList[i] = it.getInt(calendarIds)
                  calendarDescription.add(Pair(it.getString(2), it.getString(1)))
                  it.moveToNext()
                }
                it.close()
                val calendarDialogAdapter = CalendarDialogAdapter(safeContext, calendarDescription)

                dialog = AlertDialog.Builder(safeContext)
                    .setCancelable(true)
                    .setOnCancelListener(SyncCancelListener2(this))
                    .setTitle(R.string.calendar_sync_select_calendar_title)
                    .setAdapter(calendarDialogAdapter, CalendarSelectListener(this, calendarList))
                    .show()
              }
            }
          }
        }
      }
    }
    requireView().findViewById<CalendarView>(R.id.calendarView).setOnForwardPageChangeListener(object : OnCalendarPageChangeListener {
      override fun onChange() {
        // Calendar.MONTH is zero-based, so a page showing March passes 2; each page turn reloads
        // events for the month now shown.
        val month = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.MONTH)
        val year = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.YEAR)
        mViewModel.loadEvents(month, year)
      }
    })
    requireView().findViewById<CalendarView>(R.id.calendarView).setOnPreviousPageChangeListener(object : OnCalendarPageChangeListener {
      override fun onChange() {
        val month = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.MONTH)
        val year = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.YEAR)
        mViewModel.loadEvents(month, year)
      }
    })
    requireView().findViewById<CalendarView>(R.id.calendarView).setOnDayClickListener(object : OnDayClickListener {
      override fun onDayClick(eventDay: EventDay) {
        // The detail screen gets the selected course id and the tapped day's time in milliseconds.
        val intent = Intent(safeContext, CalendarDetailsActivity::class.java)
        intent.putExtra("INTENT_COURSE_ID", mViewModel.selectedCourseId)
        intent.putExtra("INTENT_TIME", eventDay.calendar.timeInMillis)
        startActivity(intent)
      }
    })
    requireView().findViewById<LinearLayout>(R.id.courseLayout).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View?) {
        // Before the first successful course load there is nothing to choose from, so the click is
        // ignored.
        if (courseAdapter == null) {
          return
        }
        courseAdapter?.selectedIndex = mViewModel.selectedIndex
        AlertDialog.Builder(safeContext)
            .setAdapter(courseAdapter) { di, index ->
              // Remove the marked days from the calendar view.
              eventDays.clear()
              requireView().findViewById<CalendarView>(R.id.calendarView).setEvents(eventDays)
              val month = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.MONTH)
              val year = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.YEAR)
              // The markers are cleared and the new index stored before loadEvents runs, so the
              // previous course's markers are not kept.
              mViewModel.selectedIndex = index
              mViewModel.loadEvents(month, year)
              updateCourseLabel(index)
            }
            .show()
      }
    })
    val month = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.MONTH)
    val year = requireView().findViewById<CalendarView>(R.id.calendarView).currentPageDate.get(Calendar.YEAR)
    val model = mViewModel
    // Courses are marked as loading before the fetch. The fetch's subscription is added to the
    // view model's disposables, and the two callbacks receive its result or error.
    model.courses.value = ViewModelActionState(LoadState.LOADING, null, null)
    model.disposables.add(
        model.coursesRepository.fetchCourses()
            .subscribe(CourseListCallback<Any>(model), CourseErrorCallback<Throwable>(model))
    )
    // The first event load uses the month the calendar shows when the view is created.
    mViewModel.loadEvents(month, year)
  }
}
