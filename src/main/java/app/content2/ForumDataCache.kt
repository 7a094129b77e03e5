/*
 * Keeps forum data in memory, keyed by course, forum and discussion ids, and loads a single forum
 * through two chained web calls. getForumItem first checks forumItemsByCourse. On a miss or forced
 * reload it fetches the course's forums on the io scheduler, stores them, and picks the forum
 * whose cmId matches. It then fetches that forum's access information and stores it in
 * accessInfoByForumItem before emitting the forum. The cache maps are written in callbacks
 * observed on the Android main thread. getDiscussion and countDescendants only read
 * discussionsByForumAndId.
 */
package app.content2

import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.data.model.ContentForum2AccessInfoResponse
import com.ixletix.online.campus.data.model.ContentForum2Item
import app.analytics.AuthRetryRequest
import app.messages.WebServiceRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForumDataCache(@JvmField val webService: WebServiceRepository) {
    /**
     * Keyed by the forum's id, not by its cmId.
     */
    @JvmField
    var accessInfoByForumItem: MutableMap<Long, ContentForum2AccessInfoResponse> =
        LinkedHashMap<Long, ContentForum2AccessInfoResponse>()
    /**
     * Keyed by course id; each network load replaces the whole list for that course.
     */
    @JvmField
    var forumItemsByCourse: MutableMap<Long, List<ContentForum2Item>> =
        LinkedHashMap<Long, List<ContentForum2Item>>()
    @JvmField
    var discussionsByForum: MutableMap<Long, List<ContentDiscussion2Item>> =
        LinkedHashMap<Long, List<ContentDiscussion2Item>>()
    /**
     * Outer key is the forum id and inner key is the discussion id. A lookup yields null when
     * either level is absent.
     */
    @JvmField
    var discussionsByForumAndId: MutableMap<Long, MutableMap<Long, ContentDiscussion2Item>> =
        LinkedHashMap<Long, MutableMap<Long, ContentDiscussion2Item>>()

    // Serves the cached item unless a reload is forced; otherwise loads the course's
    // forums, then the access information of the matching forum.
    fun getForumItem(
        courseId: Long,
        cmId: Long,
        forceReload: Boolean
    ): Observable<ContentForum2Item> {
        // A cached list with no matching cmId falls through to the network path, not to an error.
        if (!forceReload) {
            val forumList = forumItemsByCourse[courseId]
            if (forumList != null) {
                for (it in forumList) {
                    if (it.cmId == cmId) {
                        return Observable.just<ContentForum2Item>(it)
                    }
                }
            }
        }
        // Declared outside create, so every subscription to the returned Observable writes and
        // reads this same variable.
        var forumItem: ContentForum2Item? = null
        // Nothing is requested until the returned Observable is subscribed.
        return Observable.create<ContentForum2Item> { emitter ->
            Observable.create(
                AuthRetryRequest(
                    webService.api.getForums(
                        courseId,
                        "",
                        "json",
                        "mod_forum_get_forums_by_courses"
                    ),
                    webService.sessionStore,
                    webService.api
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap<ContentForum2AccessInfoResponse> { forums ->
                    forumItemsByCourse[courseId] = forums

                    // The loop does not break, so if several forums share the cmId, the last one
                    // wins.
                    for (it in forums) {
                        if (it.cmId == cmId) {
                            forumItem = it
                        }
                    }

                    // With no match, -1 is sent as the forum id. The access request still runs,
                    // and the subscriber then reports a NullPointerException because forumItem is
                    // null.
                    val forumId = forumItem?.id ?: -1L
                    return@flatMap Observable.create<ContentForum2AccessInfoResponse>(
                        AuthRetryRequest(
                            webService.api.getForumAccessInfo(
                                forumId,
                                "",
                                "json",
                                "mod_forum_get_forum_access_information"
                            ),
                            webService.sessionStore,
                            webService.api
                        )
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                }
                .subscribe({ response ->
                    forumItem?.let { forumItem ->
                        accessInfoByForumItem[forumItem.id] = response
                        emitter.onNext(forumItem)
                        emitter.onComplete()
                    } ?: run {
                        emitter.onError(NullPointerException())
                        emitter.onComplete()
                    }
                }, { error ->
                    emitter.onError(error)
                    emitter.onComplete()
                })
        }
    }

    /**
     * Returns null when the forum or the discussion is not cached.
     */
    fun getDiscussion(forumId: Long, discussionId: Long): ContentDiscussion2Item? {
        return discussionsByForumAndId[forumId]?.get(discussionId)
    }

    /**
     * Adds one per descendant, depth first, threading the running count through each call. For
     * example, with 1→[2,3] and 2→[4], starting at 0: child 2 is visited with 1, its child 4 with
     * 2, and child 3 with 3, so the result is 3. Child ids missing from the map still count once.
     */
    fun countDescendants(forumId: Long, discussionId: Long, currentCount: Int): Int {
        var count = currentCount

        val forumDiscussions = discussionsByForumAndId[forumId]
        val discussion = forumDiscussions?.get(discussionId)
        discussion?.children?.let { children ->
            for (it in children) {
                count = countDescendants(forumId, it.toLong(), count + 1)
            }
        }

        return count
    }
}
