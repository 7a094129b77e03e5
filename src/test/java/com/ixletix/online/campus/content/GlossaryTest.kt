/*
 * Tests glossary unit 218 of course 2, once directly through GlossaryViewModel and once through
 * the entries fragment, the entry screen and the add-entry form. The view-model tests start a call
 * and poll its LiveData until the status leaves LOADING or becomes non-null. The screen tests host
 * the fragment, read rows from the laid-out RecyclerView and follow started intents. Results are
 * checked on screen and in the server's JSON, where the glossary module holds its entries.
 */
package com.ixletix.online.campus.content

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.campus.listeners.GlossaryAddEntryJsBridge
import app.content.ContentGlossaryEntriesFragment
import com.getsmarter.onlinecampus.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.activity.ContentGlossaryAddEntryActivity
import com.ixletix.online.campus.activity.ContentGlossaryEntryActivity
import com.ixletix.online.campus.utils.LoadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import viewmodel.GlossaryViewModel

@RunWith(RobolectricTestRunner::class)
class GlossaryTest : CampusTest() {

    /**
     * Picks the school and signs in as the student before each test.
     */
    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    /**
     * Starts a load, waits until the status is no longer LOADING, and returns the concepts in
     * state order, or null when the load carried no data, as after an error.
     */
    private fun GlossaryViewModel.concepts(courseId: Long, cmId: Long): List<String?>? {
        loadEntries(courseId, cmId)
        waitUntil { entriesState.value?.status != LoadState.LOADING }
        return entriesState.value?.data?.entries?.map { it.concept }
    }

    @Test
    fun entriesOfTheUnitsGlossaryAreListedAndANewEntryJoinsThem() {
        val vm = GlossaryViewModel()
        // The seed holds three concepts, listed alphabetically.
        assertEquals(listOf("Cash flow", "Customer segment", "Value proposition"), vm.concepts(2, 218))

        // Adds to glossary 1, the one behind unit 218, with the remaining options zero or null;
        // addEntryState stays null until the call completes.
        vm.addEntry(1, "Break-even", "<p>Where income equals costs.</p>", null, 0, 0, 0, null)
        waitUntil { vm.addEntryState.value != null }
        assertEquals(LoadState.SUCCESS, vm.addEntryState.value?.status)

        // The repository caches entries per glossary; clearing the cache forces the next load to
        // the server, otherwise the new entry would not appear.
        vm.mContentGlossaryRepositoryImpl.entriesByGlossary.clear()
        // "Break-even" sorts ahead of the three seeded concepts.
        assertEquals(listOf("Break-even", "Cash flow", "Customer segment", "Value proposition"), vm.concepts(2, 218))
    }

    @Test
    fun aUnitWithoutAGlossaryIsAnError() {
        val vm = GlossaryViewModel()
        // Unit 217 has no glossary, so the load ends in ERROR; the wait is the assertion and fails
        // by timing out.
        vm.loadEntries(2, 217)
        waitUntil { vm.entriesState.value?.status == LoadState.ERROR }
    }

    @Test
    fun aDuplicateConceptIsRefused() {
        val vm = GlossaryViewModel()
        // "Cash flow" already exists in glossary 1, so the add ends in ERROR.
        vm.addEntry(1, "Cash flow", "<p>Again.</p>", null, 0, 0, 0, null)
        waitUntil { vm.addEntryState.value != null }
        assertEquals(LoadState.ERROR, vm.addEntryState.value?.status)
    }

    private fun openGlossary(): Pair<Activity, ContentGlossaryEntriesFragment> {
        val fragment = ContentGlossaryEntriesFragment().apply {
            arguments = Bundle().apply { putLong("ARG_COURSE_ID", 2); putLong("ARG_CONTENT_ID", 218) }
        }
        val activity = hostFragment(fragment)
        // rows() counts nothing while the list is hidden, so waiting for 3 also waits for the list
        // to become visible.
        waitUntil { rows(activity).size == 3 }
        return activity to fragment
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // An empty result while the list is hidden, which is the case when the empty state shows.
        return if (list.visibility != View.VISIBLE) emptyList() else (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(activity: Activity) = rows(activity).map { it.findViewById<TextView>(R.id.name).text.toString() }

    /** The entries the stand-in site holds for the unit's glossary. */
    private fun storedEntries(): List<JsonObject> {
        // Finds course 2, then module 218 across all of its sections, then that module's entries.
        val course = server.state().root().getAsJsonArray("courses").map { it as JsonObject }.first { it.get("id").asLong == 2L }
        val glossary = course.getAsJsonArray("sections").flatMap { (it as JsonObject).getAsJsonArray("modules") }
            .map { it as JsonObject }.first { it.get("id").asLong == 218L }
        return glossary.getAsJsonArray("entries").map { it as JsonObject }
    }

    @Test
    fun entriesFragmentListsTheEntriesAndTheSearchFiltersThem() {
        val (activity, fragment) = openGlossary()
        assertEquals(listOf("Cash flow", "Customer segment", "Value proposition"), names(activity))

        // The host never inflates an options menu, so a PopupMenu's menu serves as the container
        // that the fragment's own onCreateOptionsMenu fills, giving access to its search view.
        val menu = PopupMenu(activity, activity.findViewById(R.id.recyclerView)).menu
        fragment.onCreateOptionsMenu(menu, activity.menuInflater)
        val search = menu.findItem(R.id.search).actionView as SearchView
        // The filter ignores case: "SEGM" keeps only "Customer segment"; a query with no match
        // hides the list and shows the empty state.
        search.setQuery("SEGM", false)
        waitUntil { names(activity) == listOf("Customer segment") }
        search.setQuery("zebra", false)
        waitUntil { activity.findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun tappingAnEntryOpensItWithItsIds() {
        val (activity, _) = openGlossary()
        // The second row is "Customer segment", entry 3 of glossary 1.
        rows(activity)[1].findViewById<View>(R.id.item).performClick()
        val intent = nextStarted(activity)
        assertEquals(ContentGlossaryEntryActivity::class.java.name, intent.component?.className)
        assertEquals(1L, intent.getLongExtra("INTENT_GLOSSARY_ID", -1))
        assertEquals(3L, intent.getLongExtra("INTENT_ENTRY_ID", -1))

        val entry = Robolectric.buildActivity(ContentGlossaryEntryActivity::class.java, intent).setup().get()
        waitUntil { entry.findViewById<MaterialToolbar>(R.id.topAppBar).title == "Customer segment" }
        assertEquals(View.VISIBLE, entry.findViewById<View>(R.id.attachmentsCardView).visibility)
        val attachments = entry.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, attachments.adapter?.itemCount)
        // The adapter already knows its one attachment; the wait is for that row to be laid out
        // before it is tapped.
        waitUntil { attachments.childCount == 1 }
        attachments.getChildAt(0).findViewById<View>(R.id.item).performClick()
        val downloads = shadowOf(entry.getSystemService(android.content.Context.DOWNLOAD_SERVICE) as android.app.DownloadManager)
        waitUntil { downloads.requestCount == 1 }
        val uri = shadowOf(downloads.getRequest(0)).uri.toString()
        // The URI must point at entry 3's attachment path and carry the token, and fetching it
        // must return a non-empty file.
        assertTrue(uri, uri.contains("/mod_glossary/attachment/3/segments.pdf") && uri.contains("token=${store.getToken()}"))
        assertTrue(java.net.URL(uri).readBytes().isNotEmpty())
    }

    @Test
    fun addingAnEntryStoresItOnTheSiteWithItsLinkingSwitches() {
        val (activity, _) = openGlossary()
        activity.findViewById<View>(R.id.addEntry).performClick()
        val intent = nextStarted(activity)
        assertEquals(ContentGlossaryAddEntryActivity::class.java.name, intent.component?.className)
        assertEquals(1L, intent.getLongExtra("INTENT_GLOSSARY_ID", -1))

        val form = Robolectric.buildActivity(ContentGlossaryAddEntryActivity::class.java, intent).setup().get()
        form.findViewById<TextInputEditText>(R.id.conceptLayout).setText("Break-even")
        // Auto-linking and whole-word matching are turned on and case sensitivity is left off; the
        // site keeps them as usedynalink, fullmatch and casesensitive.
        form.findViewById<SwitchMaterial>(R.id.autoLinking).isChecked = true
        form.findViewById<SwitchMaterial>(R.id.wholeWords).isChecked = true
        // what the editor page's save script hands back
        GlossaryAddEntryJsBridge(form).onGetText("<p>Where income equals costs.</p>")
        waitUntil { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val entry = storedEntries().first { it.get("concept").asString == "Break-even" }
        assertEquals(listOf(true, false, true), listOf("usedynalink", "casesensitive", "fullmatch").map { entry.get(it).asBoolean })
    }
}
