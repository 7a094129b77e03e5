/*
 * Drives the assignment unit under Robolectric against the test server's stored JSON state,
 * covering the status page in a fragment, the online-text and file editor activity, and submission
 * for grading. Each test signs in as the student, then either uses open(), which hosts the status
 * fragment and loads cm 223 of course 2 through the activity-scoped CourseModuleViewModel, or
 * editor(), which starts the editor activity directly. Saves go through pageSends, which clicks
 * Save and then stands in for the page by calling the "android" bridge's onGetText with HTML.
 * Results are checked both on screen and in the server's assign_submissions array, which some
 * tests also edit directly to act as changes made elsewhere.
 */
package com.ixletix.online.campus.content

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.campus.listeners.AssignJsBridge
import app.content.AssignmentDetailFragment
import com.getsmarter.onlinecampus.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentAssignActivity
import com.ixletix.online.campus.activity.ContentAssignGradeDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import viewmodel.CourseModuleViewModel
import java.io.File

/** The assignment unit (Team charter, cm 223, assignment 1 of BUS101): status page, online-text editor, submit. */
@RunWith(RobolectricTestRunner::class)
class AssignmentTest : CampusTest() {

    /**
     * Runs before each test, so every screen opens as the signed-in student, with the school
     * chosen before signing in.
     */
    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun open(): Activity {
        // The fragment gets only the course id through its arguments; the module comes through the
        // view model fetched from the host activity, which the fragment shares.
        val fragment = AssignmentDetailFragment().apply { arguments = Bundle().apply { putLong("ARG_COURSE_ID", 2) } }
        val activity = hostFragment(fragment)
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).loadModule(2, 223)
        // The page counts as ready only when the status block is visible and the spinner is gone,
        // so no assertion runs against a half-loaded page.
        waitUntil { activity.findViewById<View>(R.id.submissionStatusLayout).visibility == View.VISIBLE &&
            activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        return activity
    }

    /**
     * The signed-in student's numeric id from the server state, used to tie seeded submissions and
     * grades to that user.
     */
    private val student get() = server.state().user("student").get("id").asLong

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The student's submission as the site stores it (the status call creates it). */
    private fun storedSubmission(): JsonObject = server.state().root().getAsJsonArray("assign_submissions")[0].asJsonObject

    private fun editor(): ContentAssignActivity {
        // The extras are Long values (2L, 1L), matching what the status page puts on its launch
        // intent, which another test reads back with getLongExtra.
        val intent = Intent(app, ContentAssignActivity::class.java).putExtra("INTENT_COURSE_ID", 2L).putExtra("INTENT_ASSIGN_ID", 1L)
        val activity = Robolectric.buildActivity(ContentAssignActivity::class.java, intent).setup().get()
        // The editor counts as ready once its progress bar is gone.
        waitUntil { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        return activity
    }

    /** What the editor page does after Save: hands its HTML to the "android" bridge. */
    private fun ContentAssignActivity.pageSends(html: String) {
        // Save is clicked first, as on a device, so the activity is already saving when the page's
        // reply arrives.
        findViewById<View>(R.id.saveButton).performClick()
        // The WebView is found by walking the container, and !! fails the test at once if none was
        // added.
        val webView = findViewById<ViewGroup>(R.id.webViewContainer).webView()!!
        (shadowOf(webView).getJavascriptInterface("android") as AssignJsBridge).onGetText(html)
    }

    @Test
    fun statusPageShowsIntroDueDateAndNoAttemptYet() {
        val activity = open()
        // The intro HTML loads into the show-more web view asynchronously, so the test waits for
        // its text before checking the rest.
        waitUntil { activity.findViewById<ViewGroup>(R.id.showMoreFragment).webView()?.loadedHtml?.contains("Write a one-page charter") == true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dueDateLayout).visibility)
        // Only the prefix is checked, so the rest of the remaining-time text can change with the
        // clock; the actual text is the failure message.
        assertTrue(activity.text(R.id.timeRemainingTextView), activity.text(R.id.timeRemainingTextView).startsWith("6 days"))
        // With no attempt stored, the status reads as new and not graded, the empty-submission
        // note shows, and the button offers to add a submission.
        assertEquals(activity.getString(R.string.assign_submission_new), activity.text(R.id.submissionStatusTextView))
        assertEquals(activity.getString(R.string.assign_grading_not_graded), activity.text(R.id.gradingStatusTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noSubmissionTextView).visibility)
        assertEquals(activity.getString(R.string.assign_add_submission), activity.text(R.id.addSubmissionButton))
    }

    @Test
    fun addSubmissionOpensTheEditorAndASaveThereReloadsTheStatus() {
        val activity = open()
        activity.findViewById<View>(R.id.addSubmissionButton).performClick()
        // nextStarted returns the intent the click launched, so its target class and both Long
        // extras can be checked.
        val intent = nextStarted(activity)
        assertEquals(ContentAssignActivity::class.java.name, intent.component?.className)
        assertEquals(2L, intent.getLongExtra("INTENT_COURSE_ID", -1))
        assertEquals(1L, intent.getLongExtra("INTENT_ASSIGN_ID", -1))
        // the editor saved a draft and came back with RESULT_OK
        storedSubmission().apply { addProperty("status", "draft"); addProperty("onlinetext", "Our charter") }
        // RESULT_OK is what makes the status page reload; the reload is asynchronous, so the test
        // waits for the draft label.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        waitUntil { activity.text(R.id.submissionStatusTextView) == activity.getString(R.string.assign_submission_draft) }
        // After the reload the stored online text is shown, and the button changes to editing.
        assertEquals("Our charter", activity.text(R.id.onlineTextView))
        assertEquals(activity.getString(R.string.assign_edit_submission), activity.text(R.id.addSubmissionButton))
    }

    @Test
    fun savingOnlineTextStoresItOnTheSiteAndReturnsOk() {
        val activity = editor()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.onlineTextLayout).visibility)
        activity.pageSends("<p>We meet every Monday.</p>")
        // A successful save finishes the editor with RESULT_OK, the result the status page reloads
        // on.
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("<p>We meet every Monday.</p>", storedSubmission().get("onlinetext").asString)
        // Saving stores a draft, not a submission; submitting for grading is a separate step on
        // the status page.
        assertEquals("draft", storedSubmission().get("status").asString)
    }

    @Test
    fun twoPickedFilesAreSavedAndAnEditKeepsTheOneLeft() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        // The picker needs the media permission, and the shadow MimeTypeMap needs a txt mapping
        // before it can resolve a type for the picked files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        val activity = editor()
        val list = activity.findViewById<RecyclerView>(R.id.fileRecyclerView)
        // For each pick a real file is written to the cache directory, and its file Uri is
        // returned as the picker's result.
        for ((name, text) in listOf("charter.txt" to "Roles: Sam leads the meetings.", "minutes.txt" to "Met on Monday.")) {
            val file = File(app.cacheDir, name).apply { writeText(text) }
            activity.findViewById<View>(R.id.addFileLayout).performClick()
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Both picks must show as rows before saving, or the save would go out without them.
        waitUntil { list.childCount == 2 }
        activity.pageSends("<p>The charter is attached.</p>")
        waitUntil { activity.isFinishing }
        fun storedFiles() = storedSubmission().getAsJsonArray("files").map { it.asJsonObject.get("filename").asString }
        // The files are stored in the order they were picked.
        assertEquals(listOf("charter.txt", "minutes.txt"), storedFiles())
        assertEquals("<p>The charter is attached.</p>", storedSubmission().get("onlinetext").asString)

        // editing: the stored files are listed, one is removed, the other is sent again from the site
        val edit = editor()
        val files = edit.findViewById<RecyclerView>(R.id.fileRecyclerView)
        waitUntil { files.childCount == 2 }
        // Removing the first row (charter.txt) leaves only minutes.txt.
        files.getChildAt(0).findViewById<View>(R.id.removeImageView).performClick()
        waitUntil { files.childCount == 1 }
        edit.pageSends("<p>Only the minutes now.</p>")
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals(listOf("minutes.txt"), storedFiles())
        val kept = storedSubmission().getAsJsonArray("files")[0].asJsonObject.get("base64").asString
        // The kept file is sent again as base64, and decoding it gives back the exact text written
        // for minutes.txt.
        assertEquals("Met on Monday.", String(java.util.Base64.getDecoder().decode(kept)))
    }

    @Test
    fun aSaveTheSiteRefusesKeepsTheEditorOpen() {
        val activity = editor()
        // submitted for grading meanwhile (e.g. on the web): the site no longer takes changes
        storedSubmission().addProperty("status", "submitted")
        activity.pageSends("<p>Late change</p>")
        // After a refused save, Save comes back and the spinner stops, leaving the editor open for
        // another try.
        waitUntil { activity.findViewById<View>(R.id.saveButton).visibility == View.VISIBLE &&
            activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertFalse(activity.isFinishing)
        // The stored text still holds what the status call created, so the refused change was not
        // written.
        assertEquals("", storedSubmission().get("onlinetext").asString)
    }

    @Test
    fun submittingADraftForGradingShowsItSubmitted() {
        // This replaces the whole submissions array with one draft (id 500) owned by the student,
        // so the page opens in the draft state with the submit section shown.
        server.state().root().add("assign_submissions", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("id", 500); addProperty("assignment", 1); addProperty("userid", student)
                addProperty("status", "draft"); addProperty("onlinetext", "<p>Draft charter</p>")
            })
        })
        val activity = open()
        assertEquals(activity.getString(R.string.assign_submission_draft), activity.text(R.id.submissionStatusTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.submitLayout).visibility)
        activity.findViewById<View>(R.id.submitButtonLayout).performClick()
        // The wait covers both the label and the spinner, so the final assertions run after the
        // submit call has finished.
        waitUntil { activity.text(R.id.submissionStatusTextView) == activity.getString(R.string.assign_submission_submitted) &&
            activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals("submitted", storedSubmission().get("status").asString)
        // A submitted attempt no longer offers the submit section.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.submitLayout).visibility)
    }

    @Test
    fun aGradedAttemptShowsTheGradeAndGraderAndOpensTheRubric() {
        // The display grade is HTML: a plain "85.00 / 100.00" prefix, then a rubric table with one
        // criterion and two levels, the first marked checked. The grade view shows only the
        // prefix, and the rubric screen parses the whole string.
        val rubric = "85.00 / 100.00<table><tr class=\"criterion\"><td class=\"description\">Clear roles</td>" +
            "<td class=\"level checked\"><div class=\"definition\">Every role named</div><div class=\"scorevalue\">10</div></td>" +
            "<td class=\"level\"><div class=\"definition\">No roles</div><div class=\"scorevalue\">0</div></td></tr></table>"
        server.state().root().add("assign_grades", JsonArray().apply {
            add(JsonObject().apply {
                // Grader id 5 is resolved to the full name asserted on the graded-by line.
                addProperty("assignment", 1); addProperty("userid", student); addProperty("grader", 5)
                addProperty("grade", "85.00"); addProperty("gradefordisplay", rubric); addProperty("comments", "<p>Well argued.</p>")
            })
        })
        val activity = open()
        waitUntil { activity.findViewById<View>(R.id.gradedByLayout).visibility == View.VISIBLE }
        assertEquals("85.00 / 100.00", activity.text(R.id.gradeTextView))
        assertEquals("Tess Okafor", activity.text(R.id.gradedByTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.feedbackLayout).visibility)

        activity.findViewById<View>(R.id.gradingCriteriaTextView).performClick()
        val intent = nextStarted(activity)
        // Tapping the grading criteria passes the full display HTML, rubric included, as
        // INTENT_HTML.
        assertEquals(rubric, intent.getStringExtra("INTENT_HTML"))
        // The rubric screen is built from that intent by hand, because Robolectric records started
        // activities without launching them.
        val rubricScreen = Robolectric.buildActivity(ContentAssignGradeDetailsActivity::class.java, intent).setup().get()
        val list = rubricScreen.findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows come from one criterion with two levels: the criterion title, then one row
        // for each level.
        waitUntil { list.childCount == 3 }
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id)
        assertEquals("Clear roles", row(0, R.id.titleTextView).text.toString())
        assertEquals("Every role named", row(1, R.id.definitionTextView).text.toString())
        // A score row reads the level's value, then a space, then the points label.
        assertEquals("10 " + activity.getString(R.string.assign_pts), row(1, R.id.scoreTextView).text.toString())
        // Only the level marked checked shows the your-grade marker.
        assertEquals(View.VISIBLE, row(1, R.id.yourGradeTextView).visibility)
        assertEquals(View.GONE, row(2, R.id.yourGradeTextView).visibility)
    }
}
