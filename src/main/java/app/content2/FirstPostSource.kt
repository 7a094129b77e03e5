/*
 * Loads one discussion's opening post as an Observable. On subscribe it fetches the discussion
 * from the repository's service and has ForumRepository.parseOtherData store the response under
 * discussionId. It then emits the entry found in firstPosts, or a NullPointerException when there
 * is none.
 */
package app.content2

import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

class FirstPostSource constructor(
    private val repository: ForumRepository,
    private val discussionId: String
) : ObservableOnSubscribe<ContentDiscussionItem> {

    override fun subscribe(emitter: ObservableEmitter<ContentDiscussionItem>) {
        repository.service.getDiscussion(discussionId, 4, 1) //fetch initial discussion
            .subscribe(FirstPostSuccess(emitter), FirstPostError(emitter))
    }

    inner class FirstPostSuccess constructor(private val emitter: ObservableEmitter<ContentDiscussionItem>) :
        Consumer<Any> {
        override fun accept(t: Any?) {
            val componentResponse = t as ContentOtherDataResponse
            ForumRepository.parseOtherData(repository, discussionId, componentResponse)
            // The post is read from the shared map, not from the response, so a first post cached
            // earlier under this id is emitted when this response lacks one.
            val discussion = repository.firstPosts[discussionId]
            if (discussion == null) {
                emitter.onError(NullPointerException())
            } else {
                emitter.onNext(discussion)
            }
            emitter.onComplete()
        }
    }

    class FirstPostError constructor(private val emitter: ObservableEmitter<ContentDiscussionItem>) :
        Consumer<Throwable> {
        override fun accept(error: Throwable) {
            emitter.onError(error)
            emitter.onComplete()
        }
    }
}
