/*
 * Loads all posts of one discussion, refreshes the cache's per-discussion map of posts by id, and
 * emits the direct replies to one parent post, sorted by id. The request runs through
 * AuthRetryRequest on the io scheduler, and its result is handled on the Android main thread. When
 * the cache resolves the parent, its children list picks the replies; otherwise every cached post
 * whose parent field equals parentId is taken.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.data.model.ContentForumDiscussionPosts2Response

class ForumPostsLoader(
    val repository: ForumDataCache,
    val discussionId: Long,
    val parentId: Long
) : ObservableOnSubscribe<List<ContentDiscussion2Item>> {

    override fun subscribe(source: ObservableEmitter<List<ContentDiscussion2Item>>) {
        val webService = repository.webService
        val request = webService.api.getForumDiscussionPosts(discussionId, "", "json", "mod_forum_get_forum_discussion_posts")
        Observable.create(AuthRetryRequest(request, webService.sessionStore, webService.api)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<ContentForumDiscussionPosts2Response> {
            override fun accept(forumDiscussionPosts2Response: ContentForumDiscussionPosts2Response) {
                forumDiscussionPosts2Response.posts?.let { list ->
                    val ids = repository.discussionsByForumAndId.getOrPut(discussionId) { mutableMapOf() }
                    // Clearing before refilling drops posts that are gone from the new response; a
                    // null posts list leaves the previous map untouched.
                    ids.clear()
                    list.forEach {
                        ids[it.id] = it
                    }
                }

                val responses = mutableListOf<ContentDiscussion2Item>()
                val discussion = repository.getDiscussion(discussionId, parentId)
                if (discussion != null) {
                    // Children of the parent post
                    discussion.children?.forEach {
                        // Child ids with no entry in the refreshed map are skipped, so the result
                        // can be shorter than the children list.
                        repository.discussionsByForumAndId[discussionId]?.get(it.toLong())?.let { advancement ->
                            responses.add(advancement)
                        }
                    }
                } else {
                    // No parent post found: posts whose parent is the given id
                    repository.discussionsByForumAndId[discussionId]?.apply {
                        forEach {
                            if (it.value.parent == parentId) {
                                responses.add(it.value)
                            }
                        }
                    }
                }
                // Example: children with ids 12, 5 and 9 are emitted as 5, 9, 12; an empty result
                // is emitted as an empty list.
                if (responses.size > 1) responses.sortWith(DiscussionIdComparator())
                source.onNext(responses)
                source.onComplete()
            }
        }, ForumPostsError(source))
    }

    class ForumPostsError(
        val source: ObservableEmitter<List<ContentDiscussion2Item>>
    ) : Consumer<Throwable> {

        override fun accept(err: Throwable) {
            // In RxJava's create emitter, onComplete after onError is ignored, so subscribers see
            // only the error.
            source.onError(err)
            source.onComplete()
        }
    }
}
