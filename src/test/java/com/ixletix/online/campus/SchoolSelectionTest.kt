/*
 * Checks the school list. It shows this build's schools sorted by name, the search filters them by
 * name or address without regard to case, and a tap stores the chosen school and opens Login.
 * names lays the RecyclerView out by hand so that its row views exist. Searches are polled because
 * the filtered list may update after setQuery returns.
 */
package com.ixletix.online.campus

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.activity.SelectSchoolActivity
import com.ixletix.online.campus.utils.CampusContentUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SchoolSelectionTest : CampusTest() {

    private fun names(list: RecyclerView): List<String> {
        // A RecyclerView only creates child views during layout. A 480 by 2000 area is tall enough
        // for all four rows, whose names are then read in order.
        list.measure(0, 0)
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }
    }

    @Test
    fun searchFiltersByNameOrAddressAndATapOpensLogin() {
        val activity = Robolectric.buildActivity(SelectSchoolActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // only this build's project, sorted by name
        assertEquals(listOf("Demo Campus", "Northfield University", "Riverside College", "Westbrook Academy"), names(list))

        val search = activity.findViewById<SearchView>(R.id.search)
        // This query can match Riverside only through its address, which shows that addresses are
        // searched.
        search.setQuery("riverside.example", false)
        waitUntil { names(list) == listOf("Riverside College") }
        // Upper-case "DEMO" still finds Demo Campus, so matching ignores case.
        search.setQuery("DEMO", false)
        waitUntil { names(list) == listOf("Demo Campus") }

        list.getChildAt(0).findViewById<View>(R.id.layout).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        // The tap must store the school id demo and point the base URL at the local site on port
        // 8765.
        assertEquals("demo", store.getString("school_id"))
        assertEquals("http://localhost:8765/", CampusContentUtils.getBaseUrl())
    }

    @Test
    fun searchWithoutMatchShowsTheEmptyState() {
        val activity = Robolectric.buildActivity(SelectSchoolActivity::class.java).setup().get()
        activity.findViewById<SearchView>(R.id.search).setQuery("no such school", false)
        // This id comes from the app's own R class, unlike the other ids, which come from
        // com.getsmarter.onlinecampus.R.
        val emptyState = activity.findViewById<View>(com.ixletix.online.campus.R.id.emptyStateLayout)
        waitUntil { emptyState.visibility == View.VISIBLE }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
