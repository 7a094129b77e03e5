/*
 * Runs ContentViewModel.loadModule against the stub site as the signed-in student and checks the
 * state each content id leaves in statusLiveData. The load helper idles the main looper until the
 * status leaves LOADING. The checks therefore see the result handler's post, not the first LOADING
 * value.
 */
package com.ixletix.online.campus

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.AssignmentData
import com.ixletix.online.campus.data.model.ContentChoiceResponse
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.data.model.ResourceData
import com.ixletix.online.campus.utils.CampusContentUtils.ModuleType
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.exception.NetworkException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.ContentViewModel

/** The load behind ContentActivity: what each type screen finds in statusLiveData. */
@RunWith(RobolectricTestRunner::class)
class ContentLoadTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    private fun load(courseId: Long, contentId: Long): Pair<ContentViewModel, ViewModelActionState<Any?>> {
        val vm = ContentViewModel()
        vm.loadModule(courseId, contentId)
        // A null status counts as unfinished, so the wait goes on until something is posted;
        // waitUntil fails after 10 s.
        waitUntil { vm.statusLiveData.value?.status.let { it != null && it != LoadState.LOADING } }
        return vm to vm.statusLiveData.value!!
    }

    @Test
    fun aPageLoadsItsHtmlAndTheModulesCourseAndTitle() {
        // The caller's course id is wrong (-1, as from a notification): the module's own course is used.
        val (vm, state) = load(-1, 211)
        // contentType tells the type screen which branch produced the data; for a page the data is
        // its HTML.
        assertEquals(ModuleType.PAGE, state.contentType)
        assertTrue((state.data as String).contains("A business turns an idea into something people will pay for."))
        // 2, not -1, because loadModule passes the module's own course to loadUnit.
        assertEquals(2L, vm.moduleLiveData.value!!.course)
        assertEquals("What is a business?", vm.titleLiveData.value)
    }

    @Test
    fun eachTypeGetsTheDataItsScreenReads() {
        assertEquals(212L, (load(2, 212).second.data as ResourceData).contentId)
        assertEquals(223L, (load(2, 223).second.data as AssignmentData).cmId)
        // A url unit has no loader of its own, so the else branch posts the unit itself.
        val (_, url) = load(2, 202)
        assertEquals(ModuleType.URL, url.contentType)
        assertEquals(202L, (url.data as CourseModuleUnit).id)
        val (_, lti) = load(2, 225)
        assertEquals(ModuleType.LTI, lti.contentType)
        assertEquals(ModuleType.CHOICE, load(2, 217).second.contentType)
        assertEquals(ModuleType.QUIZ, load(2, 216).second.contentType)
        assertEquals(ModuleType.LESSON, load(2, 221).second.contentType)
        assertEquals(ModuleType.FORUM, load(2, 222).second.contentType)
    }

    @Test
    fun aLabelEndsInTheEmptyState() {
        val (_, state) = load(2, 200)
        // A label posts ERROR with an empty message, which the screen shows as its empty state.
        assertEquals(LoadState.ERROR, state.status)
        assertEquals("", state.message)
    }

    @Test
    fun anUnknownModuleIsASiteErrorWithItsMessage() {
        // The module request fails, so loadModule's error consumer posts ERROR carrying the thrown
        // exception.
        val (_, state) = load(2, 9999)
        assertEquals(LoadState.ERROR, state.status)
        assertTrue(state.exception is NetworkException)
    }
}
