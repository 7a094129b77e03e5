/*
 * Runs lesson unit 221 through LessonContentFragment, hosted in LessonHostActivity. The lesson
 * arrives the way the unit screen delivers it: after the fragment is attached, the test sets a
 * SUCCESS state carrying LessonCourseData on the host's CourseModuleViewModel. A test then taps
 * start or continue, answers each page through its view and presses the page's single jump button.
 * It checks the answers recorded in the server's lesson_attempts, and
 * ContentLessonFinishAttemptActivity shows the totals at the end.
 */
package com.ixletix.online.campus.content

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.analytics.ViewModelActionState
import app.campus.listeners.BaseEmptyStateActivity
import app.content.LessonContentFragment
import android.widget.Spinner
import app.questionnaire.view.EssayPageView
import app.questionnaire.view.HtmlPageView
import app.questionnaire.view.LessonMatchingView
import app.questionnaire.view.LessonShortAnswerView
import com.ixletix.online.campus.view.EssayView
import com.ixletix.online.campus.view.ResponseTextView
import org.robolectric.Shadows.shadowOf
import com.getsmarter.onlinecampus.R
import com.google.gson.JsonArray
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentLessonFinishAttemptActivity
import com.ixletix.online.campus.data.model.LessonCourseData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowAlertDialog
import androidx.appcompat.app.AlertDialog
import viewmodel.BaseViewModel
import viewmodel.CourseModuleViewModel

/** The unit screen around the lesson fragment, as ContentActivity is: an empty-state activity owning the module view model. */
class LessonHostActivity : BaseEmptyStateActivity() {
    /**
     * Uses the lesson page layout as the host's own layout, while the fragment is added over
     * android.R.id.content.
     */
    override fun getLayoutResId() = R.layout.fragment_content_lesson_page
    /**
     * The view model comes from ViewModelProvider(this), so the test gets the same instance from
     * the activity and pushes the lesson into it.
     */
    override fun createViewModel(): BaseViewModel = ViewModelProvider(this).get(CourseModuleViewModel::class.java)
    /**
     * The host builds no views and observes nothing itself; the fragment does all the work.
     */
    override fun initViews() {}
    override fun setupObservers() {}
}

@RunWith(RobolectricTestRunner::class)
class LessonTest : CampusTest() {

    /**
     * Its id 1 matches the lessonid in the server's attempt records; a copy with id 99 names a
     * lesson the site lacks.
     */
    private val lesson = LessonCourseData(1, 2, 221, "Team roles lesson", "<p>A short branching lesson on team roles.</p>", true)

    /**
     * Picks the school and signs in as the student before each test.
     */
    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /** The lesson screen of unit 221, given its lesson as ContentActivity's view model hands it over. */
    private fun openLesson(): LessonHostActivity {
        val activity = Robolectric.buildActivity(LessonHostActivity::class.java).setup().get()
        // Applies AppTheme before the fragment inflates its views.
        activity.setTheme(R.style.AppTheme)
        val fragment = LessonContentFragment().apply { arguments = bundleOf("ARG_CONTENT_ID" to 221L) }
        // commitNow attaches the fragment synchronously, so it exists before the lesson state is
        // set below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // setValue on the main thread posts a SUCCESS state that carries the lesson and the LESSON
        // type.
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).statusLiveData
            .setValue(ViewModelActionState(LoadState.SUCCESS, lesson, null, CampusContentUtils.ModuleType.LESSON))
        return activity
    }

    private fun LessonHostActivity.start(): RadioGroup {
        val start = findViewById<View>(R.id.startButton)
        // The start button shows once the fragment has taken the lesson.
        waitUntil { start.visibility == View.VISIBLE }
        start.performClick()
        val choices = findViewById<ViewGroup>(R.id.pageContentLayout)
        // The first page offers three choices; the wait ends once its radio group holds all three.
        waitUntil { choices.findViewById<RadioGroup>(R.id.radioGroup)?.childCount == 3 }
        return choices.findViewById(R.id.radioGroup)
    }

    private fun LessonHostActivity.jumps(): List<Button> {
        val layout = findViewById<LinearLayout>(R.id.jumpsLayout)
        // Every child of jumpsLayout is cast to Button; these are the page's jump buttons, such as
        // "Next" or "End of lesson".
        return (0 until layout.childCount).map { layout.getChildAt(it) as Button }
    }

    /**
     * The array is absent until the first answer is recorded, which gives an empty list.
     */
    private fun attempts() = server.state().root().getAsJsonArray("lesson_attempts")?.map { it.asJsonObject } ?: emptyList()

    @Test
    fun startShowsTheFirstPage() {
        val activity = openLesson()
        // Continue stays hidden while the student has no earlier attempt.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.continueLayout).visibility)
        val choices = activity.start()
        assertEquals(listOf("The coordinator", "The specialist", "The critic"),
            (0 until choices.childCount).map { (choices.getChildAt(it) as TextView).text.toString() })
        assertEquals(listOf("Next"), activity.jumps().map { it.text.toString() })
    }

    private inline fun <reified T : View> LessonHostActivity.pageView(): T {
        val page = findViewById<ViewGroup>(R.id.pageContentLayout)
        // A page view is swapped in as the first child of containerLayout; the wait checks that
        // child's run-time type, which is why T is reified.
        waitUntil { page.findViewById<ViewGroup>(R.id.containerLayout)?.getChildAt(0) is T }
        return page.findViewById<ViewGroup>(R.id.containerLayout).getChildAt(0) as T
    }

    private fun LessonHostActivity.okFeedback(): String {
        // Wrong-answer feedback comes as an AlertDialog; the helper reads its message and presses
        // the positive button to close it.
        waitUntil { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return message
    }

    @Test
    fun everyKindOfPageIsAnsweredAndTheEndShowsTheResult() {
        val activity = openLesson()
        // Picks "The coordinator", the choice this test takes as correct.
        activity.start().getChildAt(0).performClick()
        activity.jumps().single().performClick()
        // short answer: a wrong answer shows its feedback and stays, the right one moves on
        val wrong = activity.pageView<LessonShortAnswerView>()
        // "leader" is the wrong short answer; its feedback must show before the page moves on.
        wrong.findViewById<ResponseTextView>(R.id.responseTextView).getEditText().setText("leader")
        activity.jumps().single().performClick()
        assertEquals("Not quite: think of the team member who knows the subject best.", activity.okFeedback())
        // After the dialog closes the page is rebuilt, so the test waits for a new view instance
        // before typing "Specialist", which is accepted.
        waitUntil { activity.pageView<View>() !== wrong }
        activity.pageView<LessonShortAnswerView>().findViewById<ResponseTextView>(R.id.responseTextView).getEditText().setText("Specialist")
        activity.jumps().single().performClick()
        // essay: the editor page hands its text over
        val essay = activity.pageView<EssayPageView>().findViewById<EssayView>(R.id.essayView)
        // The editor WebView appears later; the jump press asks it for text, and the bridge then
        // delivers the essay.
        waitUntil { essay.mEditorWebView != null }
        activity.jumps().single().performClick()
        val bridge = shadowOf(essay.mEditorWebView!!).getJavascriptInterface("android")
        bridge.javaClass.getMethod("onGetText", String::class.java).invoke(bridge, "<p>Usually the critic.</p>")
        // matching: each role gets its own task
        val selects = activity.pageView<LessonMatchingView>().findViewById<LinearLayout>(R.id.matchingLayout)
        assertEquals(3, selects.childCount)
        // Spinner positions 1, 3 and 2 go to rows 0, 1 and 2 of the matching page.
        listOf(1, 3, 2).forEachIndexed { row, option -> selects.getChildAt(row).findViewById<Spinner>(R.id.spinner).setSelection(option) }
        activity.jumps().single().performClick()
        // Waiting for an HtmlPageView marks arrival at the content page that follows the matching
        // one.
        activity.pageView<HtmlPageView>()
        // associate keeps the last record per page, so the short-answer page's wrong try is
        // overwritten by the right one; records without answerid are skipped.
        assertEquals(mapOf(31L to true, 33L to true, 34L to false, 35L to true),
            attempts().filter { it.has("answerid") }.associate { it.get("pageid").asLong to it.get("correct").asBoolean })

        // The last jump starts the finish screen, which is built from that started intent.
        activity.jumps().single().performClick()
        val finish = Robolectric.buildActivity(ContentLessonFinishAttemptActivity::class.java, nextStarted(activity)).setup().get()
        val results = finish.findViewById<TextView>(R.id.textView1)
        waitUntil { results.visibility == View.VISIBLE }
        // 4 answered pages and 3 correct, matching the three true entries above.
        assertEquals("You have answered 4 question(s).\nYou have answered 3 correctly.", results.text.toString())
    }

    @Test
    fun nextWithoutAnAnswerAsksForOne() {
        val activity = openLesson()
        activity.start()
        // Pressing Next with nothing selected only shows a toast; no attempt is recorded.
        activity.jumps().single().performClick()
        assertEquals("Please answer the question first.", ShadowToast.getTextOfLatestToast())
        assertTrue(attempts().isEmpty())
    }

    @Test
    fun aWrongAnswerShowsItsFeedbackAndStaysOnThePage() {
        val activity = openLesson()
        // Child 1, "The specialist", is a wrong answer on the first page.
        activity.start().getChildAt(1).performClick()
        activity.jumps().single().performClick()
        waitUntil { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Not quite: the specialist brings expert knowledge.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val page = activity.findViewById<ViewGroup>(R.id.pageContentLayout)
        // Once the dialog closes, the selection is cleared (id -1) and the page keeps its single
        // Next jump.
        waitUntil { page.findViewById<RadioGroup>(R.id.radioGroup)?.checkedRadioButtonId == -1 }
        assertEquals(listOf("Next"), activity.jumps().map { it.text.toString() })
    }

    @Test
    fun aLessonTheSiteDoesNotHaveShowsTheEmptyState() {
        val activity = Robolectric.buildActivity(LessonHostActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LessonContentFragment().apply { arguments = bundleOf("ARG_CONTENT_ID" to 221L) }).commitNow()
        ViewModelProvider(activity).get(CourseModuleViewModel::class.java).statusLiveData
            .setValue(ViewModelActionState(LoadState.SUCCESS, lesson.copy(id = 99), null, CampusContentUtils.ModuleType.LESSON))
        val empty = activity.findViewById<View>(R.id.emptyStateLayout)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.startButton).visibility)
    }

    @Test
    fun continueOpensThePageSeenLast() {
        // Seeds one unanswered visit to page 32 in retry 0, which makes 32 the last page seen;
        // continue must open it, and its only jump is "End of lesson".
        val userId = server.state().user("student").get("id").asLong
        server.state().root().add("lesson_attempts", JsonArray().apply {
            add(com.google.gson.Gson().toJsonTree(mapOf("lessonid" to 1, "userid" to userId, "retry" to 0, "pageid" to 32)))
        })
        val activity = openLesson()
        val resume = activity.findViewById<View>(R.id.continueLayout)
        waitUntil { resume.visibility == View.VISIBLE }
        resume.performClick()
        waitUntil { activity.jumps().map { it.text.toString() } == listOf("End of lesson") }
    }

    @Test
    fun theFinishScreenShowsTheResultOfTheRetake() {
        val userId = server.state().user("student").get("id").asLong
        // Seeds a single correct answer (answer 301) on page 31 in retry 0; the finish screen must
        // report 1 of 1 and 20% done and write one lesson_grades record.
        server.state().root().add("lesson_attempts", JsonArray().apply {
            add(com.google.gson.Gson().toJsonTree(mapOf("lessonid" to 1, "userid" to userId, "retry" to 0, "pageid" to 31,
                "answerid" to 301, "correct" to true)))
        })
        val activity = Robolectric.buildActivity(ContentLessonFinishAttemptActivity::class.java,
            Intent(app, ContentLessonFinishAttemptActivity::class.java).putExtra("INTENT_LESSON_ID", 1L)
                .putExtra("INTENT_TITLE", "Team roles lesson")).setup().get()
        val results = activity.findViewById<TextView>(R.id.textView1)
        waitUntil { results.visibility == View.VISIBLE }
        assertEquals("You have answered 1 question(s).\nYou have answered 1 correctly.", results.text.toString())
        assertEquals("You have completed 20% of the lesson", activity.findViewById<TextView>(R.id.percentTextView).text.toString())
        // Opening the finish screen writes exactly one grade record for the retake.
        assertEquals(1, server.state().root().getAsJsonArray("lesson_grades").size())
    }
}
