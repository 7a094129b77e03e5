/*
 * Drives the forum view models directly, without a fragment, and waits on discussionsLiveData for
 * each result. The plain forum's model starts through open(), which subscribes the repository's
 * forum lookup with the item callback and the error handler, so a missing forum ends in ERROR. The
 * advanced forum's model is set up through its forumId and contentId fields before
 * reloadDiscussions runs, and it can then be sorted again.
 */
package com.ixletix.online.campus.content

import com.ixletix.online.campus.CampusTest
import com.ixletix.online.campus.utils.LoadState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodel.DiscussionViewModel
import viewmodel.ForumDiscussionViewModel
import viewmodel.ForumItemCallback
import viewmodel.LoadErrorHandler

@RunWith(RobolectricTestRunner::class)
class ForumDiscussionsTest : CampusTest() {

    @Before
    fun signedIn() {
        chooseSchool()
        signIn("student")
    }

    // As ForumDiscussionsFragment.onAttach starts it: the unit's forum, then its discussions.
    private fun ForumDiscussionViewModel.open(courseId: Long, cmId: Long) {
        // The subscription is added to the view model's disposables, so it is tracked with the
        // model.
        disposables.add(mContentForum2RepositoryImpl.getForumItem(courseId, cmId, false)
            .subscribe(ForumItemCallback<Any>(this), LoadErrorHandler<Any>(this)))
    }

    @Test
    fun theUnitsForumListsItsDiscussionsPinnedFirst() {
        val vm = ForumDiscussionViewModel()
        vm.open(2, 222)
        waitUntil { vm.discussionsLiveData.value?.status == LoadState.SUCCESS }
        assertEquals("Unit 2 discussion", vm.forumItem?.name)
        val list = vm.discussionsLiveData.value?.data!!
        // Pinned discussions come first: "Introduce your team" with 0 replies comes before the one
        // with 1 reply.
        assertEquals(listOf("Introduce your team", "A team that worked"), list.map { it.subject })
        assertEquals(listOf(0, 1), list.map { it.numReplies })
    }

    @Test
    fun aUnitThatIsNoForumIsAnError() {
        val vm = ForumDiscussionViewModel()
        vm.open(2, 220)
        // Cm 220 is not a forum, so the load ends in ERROR, and the wait succeeds only then.
        waitUntil { vm.discussionsLiveData.value?.status == LoadState.ERROR }
    }

    @Test
    fun theAdvancedForumListsItsDiscussionsAndResorts() {
        // As ContentForumDiscussionsFragment.onResume sets it: course id, then the unit's cmid.
        val vm = DiscussionViewModel()
        vm.forumId = 2
        vm.contentId = 229
        vm.reloadDiscussions()
        waitUntil { vm.discussionsLiveData.value?.status == LoadState.SUCCESS }
        assertEquals(listOf("Welcome", "Our hackathon team"), vm.discussionsLiveData.value?.data?.map { it.subject })
        // The repository keeps loaded forums keyed by cm id, so 229 finds this unit's forum.
        assertEquals("Team stories (advanced forum)", vm.mContentForumRepositoryImpl.forums[229]?.name)

        vm.sortDiscussions(1)
        // The new order is set asynchronously, so the test waits on sortOrder before reading the
        // list, which comes out reversed.
        waitUntil { vm.sortOrder == 1 }
        assertEquals(listOf("Our hackathon team", "Welcome"), vm.discussionsLiveData.value?.data?.map { it.subject })
    }
}
