package com.ixletix.online.campus.content

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.content.ContentQuestionnaireFragment
import app.content.ShowMoreFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentQuestionnaireActivity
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

    /** The seed's questionnaire module (cmid 224) as the stand-in site holds it. */
    private fun survey(): JsonObject = server.state().root().getAsJsonArray("courses").map { it.asJsonObject }
        .flatMap { it.getAsJsonArray("sections").map { s -> s.asJsonObject } }
        .flatMap { it.getAsJsonArray("modules").map { m -> m.asJsonObject } }
        .first { it.get("id").asLong == 224L }

    private fun studentResponse() =
        survey().getAsJsonObject("responses").getAsJsonObject(server.state().user("student").get("id").asString)

    private fun openPages(): ContentQuestionnaireActivity {
        val intent = Intent(app, ContentQuestionnaireActivity::class.java)
            .putExtra("INTENT_CONTENT_ID", 224L).putExtra("INTENT_TITLE", "Mid-course survey")
        val activity = Robolectric.buildActivity(ContentQuestionnaireActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<TabLayout>(R.id.tabLayout).tabCount == 3 }
        return activity
    }

    /** The page at the position once the pager shows it. */
    private fun page(activity: FragmentActivity, position: Int): View {
        var view: View? = null
        waitUntil {
            view = activity.supportFragmentManager.findFragmentByTag("f$position")?.view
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
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.showMoreFragment) != null }
        val intro = activity.supportFragmentManager.findFragmentById(R.id.showMoreFragment) as ShowMoreFragment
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
        radios.check(radios.getChildAt(1).id)
        next(activity)
        page(activity, 1).findViewById<EditText>(R.id.editText).setText("More case studies")
        next(activity)
        page(activity, 2).findViewById<EditText>(R.id.editText).setText("4")
        assertEquals(activity.getString(R.string.questionnaire_submit), activity.findViewById<MaterialButton>(R.id.nextButton).text)
        next(activity)

        waitUntil { shadowOf(activity).resultCode == Activity.RESULT_OK }
        val response = studentResponse()
        assertEquals("22", response.getAsJsonObject("answers").get("response_4_11").asString)
        assertEquals("More case studies", response.getAsJsonObject("answers").get("response_2_12").asString)
        assertEquals("4", response.getAsJsonObject("answers").get("response_10_13").asString)
        assertTrue(response.get("submitted").asLong > 0)
    }

    @Test
    fun submittingWithARequiredQuestionEmptyShowsTheRequiredNotice() {
        val activity = openPages()
        page(activity, 0)
        next(activity)
        page(activity, 1)
        next(activity)
        page(activity, 2).findViewById<EditText>(R.id.editText).setText("4")
        next(activity)

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.startsWith(activity.getString(R.string.questionnaire_required)))
        assertTrue(message, message.contains(activity.getString(R.string.questionnaire_question_number, 1)))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(0L, studentResponse().get("submitted")?.asLong ?: 0L)
    }
}
