/*
 * Exercises the quiz screens for a signed-in student against the quiz state the site keeps. It
 * covers the quiz page, starting an attempt, saving an answer, submitting, reviewing, a refused
 * password and the countdown of a timed attempt. Attempt screens are built from intents made by
 * attemptIntent. Results are checked on screen and in the site's quiz_attempts array, which
 * attempts reads. quiz describes quiz 1 with sumgrades 3 and grade 10, and week1 describes quiz 3
 * for the password and time-limit cases.
 */
package com.ixletix.online.campus.assess

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.quiz.ContentQuizFragment
import app.quiz.QuizQuestionFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentQuizAttemptActivity
import com.ixletix.online.campus.activity.ContentQuizAttemptSubmitActivity
import com.ixletix.online.campus.content.hostFragment
import com.ixletix.online.campus.content.loadedHtml
import com.ixletix.online.campus.content.webView
import com.ixletix.online.campus.data.model.QuizModel
import com.ixletix.online.campus.utils.AttemptAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class QuizTest : CampusTest() {

    private val quiz = Gson().fromJson(
        """{"id":1,"coursemodule":216,"name":"Unit 1 check-in quiz","sumgrades":3,"grade":10,"decimalpoints":2,
            "reviewattempt":69904,"reviewmarks":69904}""", QuizModel::class.java)

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /**
     * Returns an empty list while the site has no quiz_attempts array, so callers can test isEmpty
     * before any attempt exists.
     */
    private fun attempts() = server.state().root().getAsJsonArray("quiz_attempts")?.map { it.asJsonObject } ?: emptyList()

    /**
     * attemptId defaults to -1 for actions that start a new attempt, and quiz can be swapped for
     * another model.
     */
    private fun attemptIntent(action: AttemptAction, attemptId: Long = -1, quiz: QuizModel? = this.quiz) =
        Intent(app, ContentQuizAttemptActivity::class.java)
            .putExtra("INTENT_QUIZ_ATTEMPT_STATUS", action)
            .putExtra("INTENT_QUIZ", quiz)
            .putExtra("INTENT_QUIZ_ATTEMPT_ID", attemptId)

    /** What the question page's script hands to android.print for a chosen answer. */
    private fun answer(attemptId: Long, slot: Int, value: String) =
        """[{"status":"changed","values":[{"name":"q$attemptId:${slot}_:sequencecheck","value":"1","initial":"1","type":"hidden"},
            {"name":"q$attemptId:${slot}_answer","value":"$value","initial":"false","type":"radio"}]}]"""

    @Test
    fun quizPageShowsTheSettingsAndStartOpensANewAttempt() {
        // hostFragment places the quiz fragment in a host activity with course 2 and module 216.
        // Module 216 matches quiz's coursemodule.
        val activity = hostFragment(ContentQuizFragment().apply {
            arguments = Bundle().apply { putLong("ARG_COURSE_ID", 2); putLong("ARG_CONTENT_ID", 216) }
        })
        waitUntil { activity.findViewById<View>(R.id.startButtonContainer).visibility == View.VISIBLE }
        assertEquals("Highest grade", activity.findViewById<TextView>(R.id.gradeMethod).text.toString())
        // The attempts allowed and the close date come from the site's settings for this quiz.
        assertEquals("2", activity.findViewById<TextView>(R.id.attemptsAllowed).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.closeDateContainer).visibility)
        val start = activity.findViewById<MaterialButton>(R.id.startButton)
        assertEquals("Start attempt", start.text.toString())

        start.performClick()
        val next = nextStarted(activity)
        assertEquals(ContentQuizAttemptActivity::class.java.name, next.component!!.className)
        // The start button must pass the START_NEW_ATTEMPT action and the model with id 1 on to
        // the attempt screen.
        assertEquals(AttemptAction.START_NEW_ATTEMPT, next.getSerializableExtra("INTENT_QUIZ_ATTEMPT_STATUS"))
        assertEquals(1L, (next.getSerializableExtra("INTENT_QUIZ") as QuizModel).id)
    }

    @Test
    fun startingAnAttemptShowsItsQuestionsAndAnAnswerIsSavedOnTheSite() {
        val activity = Robolectric.buildActivity(ContentQuizAttemptActivity::class.java,
            attemptIntent(AttemptAction.START_NEW_ATTEMPT)).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Three tabs appear once the attempt's questions have loaded.
        waitUntil { tabs.tabCount == 3 }
        // single() fails unless starting created exactly one attempt on the site.
        val attempt = attempts().single()
        assertEquals("inprogress", attempt.get("state").asString)
        val page = activity.findViewById<ViewGroup>(R.id.fragmentContainer)
        waitUntil { page.webView() != null }
        assertTrue(page.webView()!!.loadedHtml.contains("What does a business turn into something people will pay for?"))

        val id = attempt.get("id").asLong
        // Calls onAnswer as the page script would, with answer 0 for slot 1. The field names carry
        // this attempt's id.
        activity.onAnswer(answer(id, 1, "0"), "1", false)
        // mData[0] is the first question's row, and its status becomes "Answer saved" after the
        // save.
        waitUntil { activity.mData[0].status == "Answer saved" }
        assertEquals("1", tabs.getTabAt(0)!!.text.toString())
        // The attempt object read earlier is checked again, so this relies on the site updating it
        // in place.
        assertEquals("0", attempt.getAsJsonObject("answers").getAsJsonObject("1").get("answer").asString)
    }

    @Test
    fun submittingFinishesTheAttemptAndOpensItsReview() {
        // Only creates an attempt on the site. This activity is not used further.
        Robolectric.buildActivity(ContentQuizAttemptActivity::class.java, attemptIntent(AttemptAction.START_NEW_ATTEMPT)).setup()
        waitUntil { attempts().isNotEmpty() }
        val id = attempts().single().get("id").asLong
        val submit = Robolectric.buildActivity(ContentQuizAttemptSubmitActivity::class.java,
            Intent(app, ContentQuizAttemptSubmitActivity::class.java).putExtra("INTENT_QUIZ_ATTEMPT_ID", id).putExtra("INTENT_QUIZ", quiz))
            .setup().get()
        val list = submit.findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows in the submit list show that the attempt's questions have loaded.
        waitUntil { list.adapter?.itemCount == 3 }

        // Submitting asks for confirmation, and the dialog's positive button sends it.
        submit.findViewById<View>(R.id.saveAllButton).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val next = nextStarted(submit)
        // Read right after the review start, so the attempt must already be finished on the site
        // by then.
        assertEquals("finished", attempts().single().get("state").asString)
        assertEquals(AttemptAction.REVIEW, next.getSerializableExtra("INTENT_QUIZ_ATTEMPT_STATUS"))
        assertEquals(id, next.getLongExtra("INTENT_QUIZ_ATTEMPT_ID", -1))
    }

    @Test
    fun reviewShowsTheGradeOfAFinishedAttempt() {
        // Builds finished attempt 7 for the student by hand, with answers for three slots and
        // sumgrades 2.0. It then replaces the site's quiz_attempts array with just this attempt.
        val attempt = JsonObject().apply {
            addProperty("id", 7); addProperty("quiz", 1); addProperty("userid", server.state().user("student").get("id").asLong)
            addProperty("attempt", 1); addProperty("state", "finished"); addProperty("timestart", 1000)
            addProperty("timefinish", 1600); addProperty("sumgrades", 2.0)
            add("answers", Gson().fromJson("""{"1":{"answer":"0"},"2":{"answer":"0"},"3":{"answer":"value proposition"}}""", JsonObject::class.java))
        }
        server.state().root().add("quiz_attempts", com.google.gson.JsonArray().apply { add(attempt) })
        val activity = Robolectric.buildActivity(ContentQuizAttemptActivity::class.java,
            attemptIntent(AttemptAction.REVIEW, 7)).setup().get()
        val rows = activity.findViewById<ViewGroup>(R.id.attemptSummaryFragment)
        // Waits for six summary rows, then lays the list out by hand so that their views exist to
        // read.
        waitUntil { rows.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 6 }
        val list = rows.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val texts = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.status).text.toString() }
        // 2.0 of the quiz's sumgrades 3, scaled to grade 10, gives 6.666…, which shows with
        // decimalpoints 2 as 6.67 out of 10.00.
        assertTrue(texts.toString(), texts.contains("6.67 out of 10.00"))
        // mData[1] is the second question's row, and it holds the site's verdict on its answer 0.
        assertEquals("Incorrect", activity.mData[1].status)
    }

    @Test
    fun aWrongQuizPasswordIsAskedForAgain() {
        val week1 = Gson().fromJson("""{"id":3,"coursemodule":312,"name":"Week 1 quiz"}""", QuizModel::class.java)
        Robolectric.buildActivity(ContentQuizAttemptActivity::class.java,
            attemptIntent(AttemptAction.START_NEW_ATTEMPT, quiz = week1).putExtra("INTENT_QUIZ_ASK_PASSWORD", true)).setup()
        // The password prompt is read without waiting, so it is shown during setup.
        val first = ShadowAlertDialog.getLatestDialog() as AlertDialog
        val field = editText(first.window!!.decorView)!!
        field.setText("wrong")
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A new dialog replacing the first means the password is asked for again, and no attempt
        // may exist on the site.
        waitUntil { ShadowAlertDialog.getLatestDialog() !== first }
        assertTrue(attempts().isEmpty())
    }

    @Test
    fun theCountdownOfATimedAttemptStartsOnlyOnceItsQuestionsHaveLoaded() {
        val week1 = Gson().fromJson("""{"id":3,"coursemodule":312,"name":"Week 1 quiz"}""", QuizModel::class.java)
        val activity = Robolectric.buildActivity(ContentQuizAttemptActivity::class.java,
            attemptIntent(AttemptAction.START_NEW_ATTEMPT, quiz = week1)
                .putExtra("INTENT_QUIZ_PASSWORD", "channels").putExtra("INTENT_QUIZ_TIME_LIMIT", 600L)).setup().get()
        val countdown = activity.findViewById<View>(R.id.countdown)
        val prompt = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // While the prompt is open the countdown is not visible, even though a 600 second limit
        // was passed.
        assertTrue(countdown.visibility != View.VISIBLE)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.findViewById<TabLayout>(R.id.tabLayout).tabCount > 0 }
        // Checked right after the tabs appear, so the countdown must become visible once the
        // questions load.
        assertEquals(View.VISIBLE, countdown.visibility)
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none.
     */
    private fun editText(view: View): android.widget.EditText? {
        if (view is android.widget.EditText) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) editText(view.getChildAt(i))?.let { return it }
        return null
    }
}
