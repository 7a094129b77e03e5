package com.ixletix.online.campus.content

import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.utils.LoadState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.GlossaryViewModel

@RunWith(RobolectricTestRunner::class)
class GlossaryTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun GlossaryViewModel.concepts(courseId: Long, cmId: Long): List<String?>? {
        loadEntries(courseId, cmId)
        waitUntil { entriesState.value?.status != LoadState.LOADING }
        return entriesState.value?.data?.entries?.map { it.concept }
    }

    @Test
    fun entriesOfTheUnitsGlossaryAreListedAndANewEntryJoinsThem() {
        val vm = GlossaryViewModel()
        assertEquals(listOf("Cash flow", "Customer segment", "Value proposition"), vm.concepts(2, 218))

        vm.addEntry(1, "Break-even", "<p>Where income equals costs.</p>", null, 0, 0, 0, null)
        waitUntil { vm.addEntryState.value != null }
        assertEquals(LoadState.SUCCESS, vm.addEntryState.value?.status)

        vm.mContentGlossaryRepositoryImpl.entriesByGlossary.clear()
        assertEquals(listOf("Break-even", "Cash flow", "Customer segment", "Value proposition"), vm.concepts(2, 218))
    }

    @Test
    fun aUnitWithoutAGlossaryIsAnError() {
        val vm = GlossaryViewModel()
        vm.loadEntries(2, 217)
        waitUntil { vm.entriesState.value?.status == LoadState.ERROR }
    }

    @Test
    fun aDuplicateConceptIsRefused() {
        val vm = GlossaryViewModel()
        vm.addEntry(1, "Cash flow", "<p>Again.</p>", null, 0, 0, 0, null)
        waitUntil { vm.addEntryState.value != null }
        assertEquals(LoadState.ERROR, vm.addEntryState.value?.status)
    }
}
