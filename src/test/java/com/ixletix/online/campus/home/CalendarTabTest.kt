/*
 * Robolectric tests for the calendar tab on the home screen, its day and event screens, the course
 * filter and the first-load sync prompt. Expected rows and marks come from seedEvents, whose
 * offsets count days from the moment the test runs. Each expectation keeps only the dates that
 * fall in the current month, so the checks shift near a month's end but stay consistent with the
 * grid. markedDays() walks the view tree down to the month GridView and collects the days whose
 * cell icon holds a drawable, and these are compared with the expected days as a set.
 */
package com.ixletix.online.campus.home

import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.CalendarDetailsActivity
import com.ixletix.online.campus.activity.CalendarEventActivity
import com.ixletix.online.campus.activity.CourseModulesActivity
import androidx.appcompat.app.AlertDialog
import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import com.applandeo.materialcalendarview.R as CalendarR

@RunWith(RobolectricTestRunner::class)
class CalendarTabTest : CampusTest() {

    /** The student's seed events: name and start, in days from now. */
    private val seedEvents = listOf("Unit 2 discussion should be completed" to -3, "Week 1 quiz closes" to -2,
        "Live webinar: Business models" to 1, "Team charter is due" to 2, "Study group meetup" to 3,
        "Unit 1 check-in quiz closes" to 4, "Mid-course survey closes" to 5, "Channel plan is due" to 9,
        "Team roles lesson closes" to 12)

    /**
     * For example, on the 30th of a 31-day month inDays(2) lands on the 1st of the next month, and
     * thisMonth then drops it.
     */
    private fun inDays(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
    /**
     * Only the month fields are compared, not the years, which is enough because the offsets used
     * here range from -3 to 12 days.
     */
    private fun thisMonth(c: Calendar) = c.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)

    private fun openCalendar() = openHome("student", R.id.calendar)

    /** Days of this month whose cell in the month grid shows an event mark. */
    private fun markedDays(root: View): Set<Int> {
        val days = HashSet<Int>()
        fun walk(v: View) {
            if (v is GridView) for (i in 0 until v.childCount) {
                val day = Calendar.getInstance().apply { time = v.getItemAtPosition(i) as Date }
                // A cell counts as marked when its dayIcon has any drawable, and cells whose date
                // is outside this month are skipped.
                if (thisMonth(day) && v.getChildAt(i).findViewById<ImageView>(CalendarR.id.dayIcon).drawable != null) days.add(day.get(Calendar.DAY_OF_MONTH))
            } else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return days
    }

    @Test
    fun showsTheMonthWithEventDaysMarkedAndTheUpcomingEvents() {
        val home = openCalendar()
        // Upcoming rows are expected in seed order, for future events in this month only. For
        // example, on the 28th of a 30-day month offsets 1 and 2 remain, giving the webinar and
        // the team charter.
        val upcoming = seedEvents.filter { it.second > 0 && thisMonth(inDays(it.second)) }.map { it.first }
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // isNotEmpty keeps the wait from passing on an empty list, so late in a month with no
        // upcoming events left this condition can never be met.
        waitUntil { list.childCount == upcoming.size && upcoming.isNotEmpty() }
        assertEquals(upcoming, (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.eventNameTextView).text.toString() })
        assertEquals("Business Foundations", list.getChildAt(0).findViewById<TextView>(R.id.courseName).text.toString())
        // Past and future events both mark their days, so every seed offset is used for the marks.
        val expected = seedEvents.map { inDays(it.second) }.filter { thisMonth(it) }.map { it.get(Calendar.DAY_OF_MONTH) }.toSet()
        assertEquals(expected, markedDays(home.findViewById(R.id.calendarView)))
    }

    @Test
    fun tappingADayOpensItsEventsAndAnEventOpensItsCourse() {
        val home = openCalendar()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount > 0 }
        // the day of the first upcoming event, in the month grid
        val day = inDays(1)
        fun findCell(v: View): Boolean {
            if (v is GridView) for (i in 0 until v.childCount) {
                val d = Calendar.getInstance().apply { time = v.getItemAtPosition(i) as Date }
                // performItemClick returns true when a click listener ran, which ends the search
                // at the first matching cell.
                if (thisMonth(d) && d.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) return v.performItemClick(v.getChildAt(i), i, i.toLong())
            } else if (v is ViewGroup) for (i in 0 until v.childCount) if (findCell(v.getChildAt(i))) return true
            return false
        }
        // When tomorrow falls in the next month its cell is not in this grid, so the test returns
        // early without asserting.
        if (!thisMonth(day)) return
        findCell(home.findViewById(R.id.calendarView))
        val details = nextStarted(home)
        assertEquals(CalendarDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(0L, details.getLongExtra("INTENT_COURSE_ID", -1))
        val picked = Calendar.getInstance().apply { timeInMillis = details.getLongExtra("INTENT_TIME", -1) }
        assertEquals(day.get(Calendar.DAY_OF_MONTH), picked.get(Calendar.DAY_OF_MONTH))

        // the day screen lists the webinar; its row opens the event screen, whose course line opens the course
        val dayScreen = Robolectric.buildActivity(CalendarDetailsActivity::class.java, details).setup().get()
        val rows = dayScreen.findViewById<RecyclerView>(R.id.recyclerView)
        // Of the seed events, only the webinar falls on tomorrow, so exactly one row is expected.
        waitUntil { rows.childCount == 1 }
        assertEquals("Live webinar: Business models", rows.getChildAt(0).findViewById<TextView>(R.id.eventNameTextView).text.toString())
        rows.getChildAt(0).findViewById<View>(R.id.itemLayout).performClick()
        val eventIntent = nextStarted(dayScreen)
        assertEquals(CalendarEventActivity::class.java.name, eventIntent.component!!.className)
        assertEquals(108L, eventIntent.getLongExtra("INTENT_EVENT_ID", -1))

        val event = Robolectric.buildActivity(CalendarEventActivity::class.java, eventIntent).setup().get()
        assertEquals("Live webinar: Business models", event.findViewById<TextView>(R.id.subTitleTextView).text.toString())
        assertEquals("Course event", event.findViewById<TextView>(R.id.eventTypeTextView).text.toString())
        // For this course event the activity block is hidden and the course line carries the link
        // instead.
        assertEquals(View.GONE, event.findViewById<View>(R.id.activityLayout).visibility)
        val course = event.findViewById<TextView>(R.id.courseLayout)
        assertEquals("Business Foundations", course.text.toString())
        course.performClick()
        val courseIntent = nextStarted(event)
        assertEquals(CourseModulesActivity::class.java.name, courseIntent.component!!.className)
        assertEquals(2L, courseIntent.getLongExtra("course_id", -1))
    }

    @Test
    fun theCourseFilterShowsThatCoursesEventsAndTheUsersOwn() {
        val home = openCalendar()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount > 0 }
        // This opens the course picker, and the list item at position 2 is then clicked, which the
        // next assertion ties to Digital Marketing Essentials.
        home.findViewById<View>(R.id.courseLayout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertEquals("Digital Marketing Essentials", home.findViewById<TextView>(R.id.selectCourseTextView).text.toString())
        val upcoming = listOf("Study group meetup" to 3, "Channel plan is due" to 9).filter { thisMonth(inDays(it.second)) }.map { it.first }
        waitUntil { list.childCount == upcoming.size }
        assertEquals(upcoming, (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.eventNameTextView).text.toString() })
        // Offset -2 is a past event, so it marks the grid while staying out of the upcoming rows
        // checked above.
        val expected = listOf(-2, 3, 9).map { inDays(it) }.filter { thisMonth(it) }.map { it.get(Calendar.DAY_OF_MONTH) }.toSet()
        assertEquals(expected, markedDays(home.findViewById(R.id.calendarView)))
    }

    @Test
    fun theFirstLoadAsksToSyncAndOkTurnsSyncOnAndAsksForTheCalendarPermission() {
        val home = openCalendar()
        // The sync question appears on first load without any tap.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { home.findViewById<SwitchCompat>(R.id.syncSwitch).isChecked }
        // The store keeps both flags as "1" or "0" strings, and OK turns sync on and clears the
        // first-sync flag.
        assertEquals("1", store.getString("IS_CALENDAR_SYNC_ENABLED"))
        assertEquals("0", store.getString("IS_FIRST_CALENDAR_SYNC"))
        // The permission request follows the switch asynchronously, so the test waits for it.
        waitUntil { shadowOf(home).lastRequestedPermission != null }
        assertTrue(shadowOf(home).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_CALENDAR))
    }

    @Test
    fun anEventThatWasNotLoadedShowsTheErrorAndClosesTheScreen() {
        // This test signs in by itself because it starts the event screen directly instead of
        // going through openCalendar.
        chooseSchool()
        signIn("student")
        // Event 999 is not among the loaded events, so the activity is already finishing once
        // setup returns.
        val intent = CalendarEventActivity.createIntent(app, 2, 0, 999)
        val event = Robolectric.buildActivity(CalendarEventActivity::class.java, intent).setup().get()
        assertTrue(event.isFinishing)
        assertEquals("Something went wrong, please try again.", ShadowToast.getTextOfLatestToast())
    }
}
