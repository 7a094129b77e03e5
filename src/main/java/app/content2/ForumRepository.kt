/*
 * Caches forum data from the web service in keyed maps and serves it as Observables. Each fetch
 * method returns the cached entry unless ignoreCache is set or the key is absent. Otherwise it
 * wraps a private source that calls the service, parses the response's named JSON entries into the
 * maps with Gson, and emits what the map now holds for that key. The maps are plain LinkedHashMaps
 * shared by the sources and by FirstPostSource. Entries are added or overwritten but never
 * removed, so a later response that lacks an entry leaves the older value in place.
 */
package app.content2

import com.google.gson.Gson
import com.ixletix.online.campus.data.model.AddDiscussionItem
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.data.model.ContentForumItem
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.data.model.GroupItem
import app.analytics.AuthRetryRequest
import app.messages.AddDiscussionMapper
import app.messages.ForumDiscussionsMapper
import app.messages.WebServiceRepository
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ForumRepository constructor(val service: WebServiceRepository) {

    /**
     * Keyed by cmid and filled here from the response's "forum" entry.
     */
    var forums: MutableMap<Long, ContentForumItem> = LinkedHashMap()
    /**
     * One list per cmid from the "discussions" entry; fetchDiscussionList serves it from cache.
     */
    var discussionsByForum: MutableMap<Long, List<ContentDiscussionItem>> = LinkedHashMap()
    /**
     * Uses whatever key parseOtherData is given: a bare discussion id from FirstPostSource and
     * DiscussionsSource, or a "discussionId:postId" key from RepliesSource.
     */
    var firstPosts: MutableMap<String, ContentDiscussionItem> = LinkedHashMap()
    /**
     * Uses the same keys as firstPosts and is filled from each response's "replies" entry.
     */
    var repliesByDiscussion: MutableMap<String, List<ContentDiscussionItem>> = LinkedHashMap()
    /**
     * Filter groups per cmid; a "filtergroups" value that fails to parse is logged and leaves the
     * previous list in place.
     */
    val groupsByForum: MutableMap<Long, List<GroupItem>> = LinkedHashMap()
    /**
     * Holds one AddDiscussionItem per cmid, replaced on every fresh fetch even when the response
     * has neither group entry.
     */
    var addDiscussions: MutableMap<Long, AddDiscussionItem> = LinkedHashMap()


    /**
     * Calls the network only when forced or when no item is cached for cmid; otherwise the map and
     * key are handed to CachedSingle.
     */
    fun fetchAddDiscussion(cmid: Long, ignoreCache: Boolean): Observable<AddDiscussionItem> {
        return if (ignoreCache || !addDiscussions.containsKey(cmid)) {
            Observable.create(AddDiscussionSource(cmid))
        } else {
            CachedSingle.of(cmid, addDiscussions)
        }
    }

    fun fetchReplies(
        discussionId: String,
        postId: String,
        ignoreCache: Boolean
    ): Observable<List<ContentDiscussionItem>> {
        // The ids are joined with a separator: discussionId "12" with postId "34" gives key "12:34".
        // This shares repliesByDiscussion with fetchDiscussions, which uses bare discussion ids.
        val key = "$discussionId:$postId"
        // A cache hit emits the stored list once without touching the network; a forced fetch
        // overwrites the entry for key on success.
        return if (ignoreCache || repliesByDiscussion.isEmpty() || !repliesByDiscussion.containsKey(key)) {
            Observable.create(RepliesSource(discussionId, postId, key))
        } else {
            Observable.just(repliesByDiscussion[key])
        }
    }

    fun fetchDiscussions(
        discussionId: String,
        sortOrder: Int,
        filter: Int,
        ignoreCache: Boolean
    ): Observable<List<ContentDiscussionItem>> {
        // The cache key ignores sortOrder and filter, so a cached list may have been stored with
        // other settings, including by FirstPostSource; pass ignoreCache to apply new ones.
        return if (ignoreCache || repliesByDiscussion.isEmpty() || !repliesByDiscussion.containsKey(discussionId)) {
            Observable.create(DiscussionsSource(discussionId, sortOrder, filter))
        } else {
            Observable.just(repliesByDiscussion[discussionId])
        }
    }


    fun fetchDiscussionList(courseId: Long, cmid: Long, sortOrder: Int, filter: String, ignoreCache: Boolean): Observable<List<ContentDiscussionItem>> {
        // As in fetchDiscussions, the key is cmid alone, so a cached list is returned whatever
        // courseId, sortOrder or filter is asked for.
        return if (ignoreCache || discussionsByForum.isEmpty() || !discussionsByForum.containsKey(cmid)) {
            Observable.create(DiscussionListSource(courseId, cmid, sortOrder, filter))
        } else {
            CachedSingle.of(cmid, discussionsByForum)
        }
    }


    private inner class DiscussionListSource constructor(
        private val courseId: Long,
        private val cmid: Long,
        private val sortOrder: Int,
        private val filter: String
    ) : ObservableOnSubscribe<List<ContentDiscussionItem>> {
        override fun subscribe(emitter: ObservableEmitter<List<ContentDiscussionItem>>) {
            // site info first, then the forum, its discussions and its filter groups
            val sortMode = when (sortOrder) {
                // Maps sortOrder to the service's sort name: 1 gives "mostactive", and any value
                // outside 0..2, such as 3 or -1, gives "like".
                0 -> "recent"
                1 -> "mostactive"
                2 -> "created"
                else -> "like"
            }
            // The chain is wrapped in AuthRetryRequest with the service's session store and api.
            // Work runs on the io scheduler and the consumers run on the main thread, so the map
            // writes below happen there.
            service.getSiteInfoCached()
                .flatMap(ForumDiscussionsMapper(service, filter, cmid, courseId, sortMode))
                .let { Observable.create(AuthRetryRequest(it, service.sessionStore, service.api)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DiscussionListSuccess(emitter), DiscussionListError(emitter))
        }

        inner class DiscussionListSuccess constructor(private val emitter: ObservableEmitter<List<ContentDiscussionItem>>) :
            Consumer<Any> {
            override fun accept(t: Any?) {
                val componentResponse = t as ContentOtherDataResponse
                // Entries are matched by name and unknown names are skipped. Unlike
                // "filtergroups", a malformed "discussions" or "forum" value is not caught here
                // and throws out of accept.
                componentResponse.otherDataList?.forEach {
                    when (it.name) {
                        "discussions" -> {
                            val discussions =
                                Gson().fromJson(it.value, Array<ContentDiscussionItem>::class.java)
                            discussionsByForum[cmid] = discussions.toList()
                        }
                        "forum" -> {
                            val forum = Gson().fromJson(it.value, ContentForumItem::class.java)
                            forums[cmid] = forum
                        }
                        "filtergroups" -> try {
                            val groups =
                                Gson().fromJson(it.value, Array<GroupItem>::class.java)
                            groupsByForum[cmid] = groups.toList()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // The list is read back from the map. With no "discussions" entry, an earlier
                // cached list is emitted; with none cached, the subscriber gets a
                // NullPointerException.
                val discussions = discussionsByForum[cmid]
                if (discussions == null) {
                    emitter.onError(NullPointerException())
                } else {
                    emitter.onNext(discussions)
                }
                emitter.onComplete()
            }
        }

        inner class DiscussionListError constructor(private val emitter: ObservableEmitter<List<ContentDiscussionItem>>) :
            Consumer<Throwable> {
            override fun accept(error: Throwable) {
                emitter.onError(error)
                emitter.onComplete()
            }
        }
    }

    private inner class AddDiscussionSource constructor(private val cmid: Long) :
        ObservableOnSubscribe<AddDiscussionItem> {
        override fun subscribe(emitter: ObservableEmitter<AddDiscussionItem>) {
            // site info first, then the group options for a new discussion
            service.getSiteInfoCached()
                .flatMap(AddDiscussionMapper(service, cmid))
                .let { Observable.create(AuthRetryRequest(it, service.sessionStore, service.api)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AddDiscussionSuccess(emitter), AddDiscussionError(emitter))
        }

        inner class AddDiscussionSuccess constructor(private val emitter: ObservableEmitter<AddDiscussionItem>) :
            Consumer<Any> {
            override fun accept(response: Any) {
                response as ContentOtherDataResponse
                val addDiscussionItem = AddDiscussionItem()
                // The item is stored before parsing, so the cache holds a fresh item even when
                // neither entry is present or both fail to parse.
                addDiscussions[cmid] = addDiscussionItem
                response.otherDataList?.forEach {

                    when (it.name) {
                        "groupsections" -> try {
                            addDiscussionItem.groups = Gson().fromJson(it.value, Array<GroupItem>::class.java).toMutableList()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        "groupselection" -> try {
                            val groupElements = Gson().fromJson(it.value, String::class.java)
                            addDiscussionItem.groupSelection = groupElements
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Unlike the other sources, this one never reports a missing entry; it always
                // emits the item.
                emitter.onNext(addDiscussionItem)
                emitter.onComplete()
            }
        }

        inner class AddDiscussionError constructor(private val emitter: ObservableEmitter<AddDiscussionItem>) :
            Consumer<Throwable> {
            override fun accept(error: Throwable) {
                emitter.onError(error)
                emitter.onComplete()
            }
        }
    }

    private inner class DiscussionsSource constructor(
        private val discussionId: String,
        private val sortOrder: Int,
        private val filter: Int
    ) : ObservableOnSubscribe<List<ContentDiscussionItem>> {

        override fun subscribe(emitter: ObservableEmitter<List<ContentDiscussionItem>>) {
            // map the list's sort order and filter to the service's codes
            val sortCode = when (sortOrder) {
                // Translates sortOrder and filter to numeric codes for getDiscussion. For example,
                // sortOrder 2 with filter 1 sends codes 5 and 2. Any other sortOrder sends 4, and
                // any filter other than 0 or 1 sends 1.
                0 -> 2
                1 -> 3
                2 -> 5
                else -> 4
            }
            val filterCode = when (filter) {
                0 -> 3
                1 -> 2
                else -> 1
            }
            // No schedulers are set in this source, so callbacks run wherever the Observable from
            // getDiscussion delivers them.
            service.getDiscussion(discussionId, sortCode, filterCode)
                .subscribe(DiscussionsSuccess(emitter), DiscussionsError(emitter))
        }

        inner class DiscussionsSuccess constructor(private val emitter: ObservableEmitter<List<ContentDiscussionItem>>) :
            Consumer<Any> {
            override fun accept(t: Any?) {
                val componentResponse = t as ContentOtherDataResponse
                // Results are stored under the bare discussionId, the same key FirstPostSource
                // uses, so the cached first post is refreshed too.
                parseOtherData(this@ForumRepository, discussionId, componentResponse)
                val discussionList = repliesByDiscussion[discussionId]
                if (discussionList == null) {
                    emitter.onError(NullPointerException())
                } else {
                    emitter.onNext(discussionList)
                }
                emitter.onComplete()
            }
        }

        inner class DiscussionsError constructor(private val emitter: ObservableEmitter<List<ContentDiscussionItem>>) :
            Consumer<Throwable> {
            override fun accept(error: Throwable) {
                emitter.onError(error)
                emitter.onComplete()
            }
        }
    }

    private inner class RepliesSource constructor(
        private val discussionId: String,
        private val postId: String,
        private val key: String
    ) : ObservableOnSubscribe<List<ContentDiscussionItem>> {


        override fun subscribe(emitter: ObservableEmitter<List<ContentDiscussionItem>>) {
            // Calls the api directly, without the site-info step the other sources start with, and
            // wraps the call in AuthRetryRequest.
            service.api.invokeComponentWithTextArgs(
                discussionId, postId, "", "json",
                "mod_hsuforum", "view_post_replies", "discussionid", "postid",
                "tool_mobile_get_content"
            )
                .let { Observable.create(AuthRetryRequest(it, service.sessionStore, service.api)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RepliesSuccess(emitter), RepliesError(emitter))
        }


        inner class RepliesSuccess constructor(private val emitter: ObservableEmitter<List<ContentDiscussionItem>>) :
            Consumer<Any> {
            override fun accept(t: Any?) {
                val componentResponse = t as ContentOtherDataResponse
                // The response is parsed under the composite key, so a "firstpost" entry here is
                // cached in firstPosts as "discussionId:postId", not under the discussion id.
                parseOtherData(this@ForumRepository, key, componentResponse)
                val discussionList = repliesByDiscussion[key]
                if (discussionList == null) {
                    emitter.onError(NullPointerException())
                } else {
                    emitter.onNext(discussionList)
                }
                emitter.onComplete()
            }
        }

        inner class RepliesError constructor(private val emitter: ObservableEmitter<List<ContentDiscussionItem>>) :
            Consumer<Throwable> {
            override fun accept(error: Throwable) {
                emitter.onError(error)
                emitter.onComplete()
            }
        }
    }

    companion object {
        /**
         * Handles only "firstpost" and "replies" entries and overwrites the value under key. A
         * value Gson cannot parse is skipped silently, and any older entry stays. FirstPostSource,
         * DiscussionsSource and RepliesSource all store their results through this method.
         */
        fun parseOtherData(repository: ForumRepository, key: String, componentResponse: ContentOtherDataResponse) {
            componentResponse.otherDataList?.forEach {
                when (it.name) {
                    "firstpost" -> try {
                        val firstPost = Gson().fromJson(it.value, ContentDiscussionItem::class.java)
                        repository.firstPosts[key] = firstPost
                    } catch (e: Exception) {
                        //ignore
                    }
                    "replies" -> try {
                        val replies = Gson().fromJson(it.value, Array<ContentDiscussionItem>::class.java)
                        repository.repliesByDiscussion[key] = replies.toList()
                    } catch (e: Exception) {
                        //ignore
                    }
                }
            }
        }
    }
}
