/*
 * Fetches one page of a course's forum discussions on subscription, stores the list in the shared
 * cache under the course id, then emits it once and completes. Failures of the web call are
 * forwarded to the subscriber as errors.
 */
package app.content2

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.data.model.ContentForumDiscussions2Response

class ForumDiscussionsLoader(
    val repository: ForumDataCache,
    val courseId: Long,
    val page: Int
) : ObservableOnSubscribe<List<ContentDiscussion2Item>> {

    override fun subscribe(source: ObservableEmitter<List<ContentDiscussion2Item>>) {
        repository.webService.getForumDiscussions(courseId, page).subscribe(object : Consumer<ContentForumDiscussions2Response> {
            override fun accept(discussions2Item: ContentForumDiscussions2Response) {
                // Each load replaces the cached list for the course, so only the most recently
                // fetched page is kept.
                repository.discussionsByForum[courseId] = discussions2Item.discussions
                source.onNext(discussions2Item.discussions)
                source.onComplete()
            }
        }, ForumDiscussionsError(source))
    }

    class ForumDiscussionsError(
        val source: ObservableEmitter<List<ContentDiscussion2Item>>
    ) : Consumer<Throwable> {

        override fun accept(err: Throwable) {
            source.onError(err)
            source.onComplete()
        }
    }
}
