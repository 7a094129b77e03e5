/*
 * Loads a month of calendar days for the chosen course and copies upcoming events into the device
 * calendar. loadEvents fetches the month through the calendar cache and publishes LOADING, then
 * SUCCESS or ERROR, on calendarDays. On success it hands the days to syncEvents. syncEvents reads
 * setup flags from the session store and reports each missing step as a numeric code on
 * syncStatus. When setup is complete, it inserts events and reminders through the content resolver
 * in a coroutine. selectedIndex and courses together decide which course id loadMonth receives.
 */
package viewmodel

import android.provider.CalendarContract
import android.content.ContentValues
import androidx.lifecycle.MutableLiveData
import app.analytics.PermissionHelper
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import app.content2.CalendarCache
import app.content2.CourseListLoader
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.CalendarDayItem
import com.ixletix.online.campus.data.model.Course
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NetworkException
import kotlinx.coroutines.launch
import java.util.TimeZone

class CalendarViewModel2 : BaseViewModel() {

    @JvmField
    val courses = MutableLiveData<ViewModelActionState<List<Course>>>()

    /**
     * Holds the last loaded month, and its SUCCESS payload is the same list that syncEvents copies
     * into the device calendar.
     */
    val calendarDays = MutableLiveData<ViewModelActionState<List<CalendarDayItem>>>()

    /**
     * The payload is a setup code from syncEvents (0, 1 or 2, as described there). A LOADING state
     * is posted once the sync has been started or skipped.
     */
    val syncStatus = MutableLiveData<ViewModelActionState<Int>>()

    /**
     * 0 means no course is selected, and any other value n selects courses entry n-1.
     */
    var selectedIndex = 0

    lateinit var coursesRepository: CourseListLoader

    lateinit var mCalendarRepositoryImpl: CalendarCache

    lateinit var mDataStorageHelper: SessionStore

    /**
     * Every lateinit collaborator is filled here from the app component, so they are all set
     * before any method can run.
     */
    init {
        val component = OnlineCampusApplication.getAppComponent()

        coursesRepository = component.getCourseListLoader()
        mCalendarRepositoryImpl = component.getCalendarCache()
        mDataStorageHelper = component.getSessionStore()
    }

    /**
     * Maps selectedIndex to a course id. Index 0, or a courses list that has not loaded yet, gives
     * 0. Index 3 gives the id of the third course, found at position 2.
     */
    val selectedCourseId: Long
        get() {
            var id: Long = 0
            if (selectedIndex != 0) {
                courses.value?.data?.get(selectedIndex - 1)?.id?.let {
                    id = it
                }
            }
            return id
        }

    fun loadEvents(month: Int, year: Int) {

        calendarDays.value = ViewModelActionState(LoadState.LOADING, null, null)

        // In the success lambda the parameter shadows the property, so the property is reached
        // through this. In the error lambda the bare name refers to the property.
        val disposable = mCalendarRepositoryImpl
            .loadMonth(selectedCourseId, month, year)
            .subscribe({ calendarDays ->
                this.calendarDays.value = ViewModelActionState(LoadState.SUCCESS, calendarDays, null, null)

                // Sync runs after every successful month load, so loading a month again repeats
                // the duplicate check and insert for its events.
                syncEvents(calendarDays)

            }) { throwable ->
                calendarDays.value = ViewModelActionState(
                    LoadState.ERROR,
                    null,
                    null,
                    exception = NetworkException(throwable)
                )

            }

        // The subscription is held in the view model's disposables, so it ends with the view
        // model.
        disposables.add(disposable)
    }

    fun syncEvents(calendarDays: List<CalendarDayItem>) {

        // Only whether this key is present is checked, not its value; a missing key yields code 0.
        val isFirstSync = mDataStorageHelper.getString("IS_FIRST_CALENDAR_SYNC")
        if(isFirstSync == null) {
            // 0: calendar sync has not been set up yet
            syncStatus.postValue(ViewModelActionState(LoadState.SUCCESS, 0, null, null))
            return
        }

        val isCalendarSyncEnabled = mDataStorageHelper
            .getString("IS_CALENDAR_SYNC_ENABLED")

        // Any value other than "1", including a missing key, skips syncing and falls through to
        // the final LOADING post.
        if ("1" == isCalendarSyncEnabled) {
            if (!PermissionHelper.isGranted(application, PermissionHelper.Permission.READ_CALENDAR)) {
                // 1: calendar permission is missing
                syncStatus.postValue(ViewModelActionState(LoadState.SUCCESS, 1, null, null))
                return
            }

            // A missing calendar id becomes -1, which yields code 2.
            val syncCalendarId = mDataStorageHelper.getString("SYNC_CALENDAR_ID")?.toInt() ?: -1
            if(syncCalendarId == -1) {

                // 2: no calendar chosen for syncing
                syncStatus.postValue(ViewModelActionState(LoadState.SUCCESS, 2, null, null))
                return
            }

            // Status updates in this method go through postValue, which accepts calls from any
            // thread. The coroutine itself posts no result.
            scope.launch {
                for (day in calendarDays) {

                    day.events?.let {
                        for (event in it) {

                            // Event times are stored in seconds; for example, 3600 becomes
                            // 3,600,000 ms. Events starting before the current time are skipped.
                            val timeStart = event.timeStart * 1000L
                            if (timeStart < System.currentTimeMillis()) continue

                            // Durations under 900 s are raised to 900 s. For example, 600 s gives
                            // an end 900,000 ms after the start.
                            val timeDuration = if (event.timeDuration < 15 * 60)
                                15 * 60L
                            else
                                event.timeDuration

                            // The calendar id is read again for each event, from the same key that
                            // was checked before the loop.
                            val calendarId = mDataStorageHelper.getString("SYNC_CALENDAR_ID")?.toInt() ?: -1

                            // An event already in the calendar with the same start, end and title
                            // is not inserted again.
                            val existing = application.contentResolver.query(
                                CalendarContract.Events.CONTENT_URI,
                                arrayOf(CalendarContract.Events._ID),
                                "${CalendarContract.Events.CALENDAR_ID} = ? AND ${CalendarContract.Events.DTSTART} = ? AND ${CalendarContract.Events.DTEND} = ? AND ${CalendarContract.Events.TITLE} = ?",
                                arrayOf(calendarId.toString(), timeStart.toString(), (timeStart + timeDuration * 1000L).toString(), "${event.name}"),
                                null
                            )
                            // use closes the cursor. A null cursor counts as not yet synced, so
                            // the event is inserted.
                            val alreadySynced = existing?.use { it.count > 0 } ?: false
                            if (alreadySynced) continue

                            //Insert
                            val tz = TimeZone.getDefault()

                            // The calendar provider requires a time zone on insert, and the device
                            // default is used here. HAS_ALARM is set to 1 because a reminder is
                            // added below.
                            val values = ContentValues().apply {
                                put(CalendarContract.Events.DTSTART, timeStart)
                                put(CalendarContract.Events.DTEND, timeStart + timeDuration * 1000L)
                                put(CalendarContract.Events.TITLE, event.name)
                                put(CalendarContract.Events.DESCRIPTION, event.description)
                                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                                put(CalendarContract.Events.EVENT_TIMEZONE, tz.id)
                                put(CalendarContract.Events.HAS_ALARM, 1)
                            }

                            val uri = application.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)

                            uri?.let {

                                // The new event's row id is the last path segment of the returned
                                // URI. A null URI or segment means no reminder is added.
                                val eventID = uri.lastPathSegment?.toLong()

                                if (eventID != null) {

                                    val reminders = ContentValues().apply {
                                        put(CalendarContract.Reminders.EVENT_ID, eventID)
                                        put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                                        // The reminder fires as an alert 30 minutes before the
                                        // event starts.
                                        put(CalendarContract.Reminders.MINUTES, 30)
                                    }

                                    // If the reminder insert fails, the error is logged and the
                                    // loop moves on; the event itself stays in the calendar.
                                    try {
                                        application.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminders)
                                    }catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached right after the coroutine is launched, not after it finishes. It is also
        // reached when the enabled flag is not "1".
        syncStatus.postValue(ViewModelActionState(LoadState.LOADING, null, null))
    }
}
