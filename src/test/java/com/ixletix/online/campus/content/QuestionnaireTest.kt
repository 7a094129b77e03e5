/*
 * Robolectric tests for the questionnaire intro and the paged answer screen, checked against what
 * the server state records after a submit. survey() walks the server state's courses, sections and
 * modules JSON to find a module by id. studentResponse() reads that module's response entry for
 * the student, so assertions check saved answers rather than only the screen. openPages() starts
 * ContentQuestionnaireActivity and waits for the pager to hold the expected page count. page()
 * then waits until a page exists and is current before a test fills it in, and next() presses the
 * shared next and submit button.
 */
package com.ixletix.online.campus.content

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.descendants
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.content.ContentQuestionnaireFragment
import app.content.ShowMoreFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentQuestionnaireActivity
import com.ixletix.online.campus.view.EssayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuestionnaireTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /** The seed's questionnaire module (cmid 224 unless given) as the stand-in site holds it. */
    private fun survey(cmid: Long = 224L): JsonObject = server.state().root().getAsJsonArray("courses").map { it.asJsonObject }
        .flatMap { it.getAsJsonArray("sections").map { s -> s.asJsonObject } }
        .flatMap { it.getAsJsonArray("modules").map { m -> m.asJsonObject } }
        .first { it.get("id").asLong == cmid }

    /**
     * The response entry is keyed by the student's user id, read from the server state as a
     * string.
     */
    private fun studentResponse(cmid: Long = 224L) =
        survey(cmid).getAsJsonObject("responses").getAsJsonObject(server.state().user("student").get("id").asString)

    /**
     * pages defaults to 3 for survey 224, and the essay test passes module 322 with a single page.
     */
    private fun openPages(cmid: Long = 224L, pages: Int = 3): ContentQuestionnaireActivity {
        val intent = Intent(app, ContentQuestionnaireActivity::class.java)
            .putExtra("INTENT_CONTENT_ID", cmid).putExtra("INTENT_TITLE", "Mid-course survey")
        val activity = Robolectric.buildActivity(ContentQuestionnaireActivity::class.java, intent).setup().get()
        // a single question gets no tab strip
        waitUntil { activity.findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount == pages }
        return activity
    }

    /** The page at the position once the pager shows it. */
    private fun page(activity: FragmentActivity, position: Int): View {
        var view: View? = null
        waitUntil {
            // ViewPager2's FragmentStateAdapter tags each page fragment with "f" plus its item id,
            // and with default ids that is the position, so "f1" is the second page.
            view = activity.supportFragmentManager.findFragmentByTag("f$position")?.view
            // The currentItem check stops a test from filling a page that exists only as an
            // offscreen neighbour.
            view != null && activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager).currentItem == position
        }
        return view!!
    }

    private fun next(activity: Activity) = activity.findViewById<MaterialButton>(R.id.nextButton).performClick()

    @Test
    fun introShowsTheDescriptionAndStartOpensThePages() {
        val fragment = ContentQuestionnaireFragment().apply {
            arguments = bundleOf("ARG_CONTENT_ID" to 224L, "ARG_TITLE" to "Mid-course survey")
        }
        val activity = hostFragment(fragment)
        val start = activity.findViewById<MaterialButton>(R.id.startButton)
        waitUntil { start.text == activity.getString(R.string.questionnaire_start) }
        waitUntil { fragment.childFragmentManager.findFragmentById(R.id.showMoreFragment) != null }
        val intro = fragment.childFragmentManager.findFragmentById(R.id.showMoreFragment) as ShowMoreFragment
        assertEquals("<p>Tell us how the course is going so far.</p>", intro.requireArguments().getString("ARG_HTML"))
        assertEquals("mod_questionnaire", intro.requireArguments().getString("ARG_COMPONENT"))

        start.performClick()
        val next = nextStarted(activity)
        assertEquals(ContentQuestionnaireActivity::class.java.name, next.component!!.className)
        assertEquals(224L, next.getLongExtra("INTENT_CONTENT_ID", -1))
        assertEquals("Mid-course survey", next.getStringExtra("INTENT_TITLE"))
    }

    @Test
    fun answeringAndSubmittingSavesOnTheSite() {
        val activity = openPages()
        val radios = page(activity, 0).findViewById<RadioGroup>(R.id.radioGroup)
        assertEquals("About right", (radios.getChildAt(1) as RadioButton).text.toString())
        // The second option is checked here, and its stored value is later expected to be "22"
        // under response_4_11.
        radios.check(radios.getChildAt(1).id)
        next(activity)
        page(activity, 1).findViewById<EditText>(R.id.editText).setText("More case studies")
        next(activity)
        page(activity, 2).findViewById<EditText>(R.id.editText).setText("4")
        // On the last page the button shows the submit string, so the next click submits instead
        // of paging.
        assertEquals(activity.getString(R.string.questionnaire_submit), activity.findViewById<MaterialButton>(R.id.nextButton).text)
        next(activity)

        // Waiting for RESULT_OK before reading the server state keeps the answer checks from
        // running ahead of the asynchronous save.
        waitUntil { shadowOf(activity).resultCode == Activity.RESULT_OK }
        val response = studentResponse()
        assertEquals("22", response.getAsJsonObject("answers").get("response_4_11").asString)
        assertEquals("More case studies", response.getAsJsonObject("answers").get("response_2_12").asString)
        assertEquals("4", response.getAsJsonObject("answers").get("response_10_13").asString)
        // A positive submitted value marks the response as final, whereas the required-question
        // test expects 0 or no value.
        assertTrue(response.get("submitted").asLong > 0)
    }

    /** Calls the essay editor page's JS bridge ("android") as the page's script would. */
    private fun EssayView.fromPage(method: String, html: String) {
        // Robolectric's web view shadow returns the object registered under "android", and
        // reflection calls its single-String method the way the page's script would.
        val bridge = shadowOf(mEditorWebView).getJavascriptInterface("android")
        bridge.javaClass.getMethod(method, String::class.java).invoke(bridge, html)
    }

    @Test
    fun anEssayAnswerIsTypedAndSubmitted() {
        val activity = openPages(322L, 1)
        val essay = page(activity, 0).findViewById<ViewGroup>(R.id.contentLayout).descendants.filterIsInstance<EssayView>().single()
        essay.fromPage("onTextChanged", "<p>Two blog posts</p>")
        next(activity)
        // Pressing next makes the essay ask its page for the text, and once onTextReady is set,
        // onGetText answers with the HTML so the submit can go on.
        waitUntil { essay.onTextReady != null }
        essay.fromPage("onGetText", "<p>Two blog posts</p>")

        waitUntil { shadowOf(activity).resultCode == Activity.RESULT_OK }
        val response = studentResponse(322L)
        assertEquals("<p>Two blog posts</p>", response.getAsJsonObject("answers").get("response_3_14").asString)
        assertTrue(response.get("submitted").asLong > 0)
    }

    @Test
    fun submittingWithARequiredQuestionEmptyShowsTheRequiredNotice() {
        val activity = openPages()
        // The first page is passed without choosing an option, leaving question 1 unanswered while
        // the last page gets a value.
        page(activity, 0)
        next(activity)
        page(activity, 1)
        next(activity)
        page(activity, 2).findViewById<EditText>(R.id.editText).setText("4")
        next(activity)

        // The required notice appears as a dialog, and its message starts with the required text
        // and names question 1.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.startsWith(activity.getString(R.string.questionnaire_required)))
        assertTrue(message, message.contains(activity.getString(R.string.questionnaire_question_number, 1)))
        // A blocked submit leaves the activity result cancelled and the server response
        // unsubmitted.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(0L, studentResponse().get("submitted")?.asLong ?: 0L)
    }
}
