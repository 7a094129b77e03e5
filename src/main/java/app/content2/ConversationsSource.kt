/*
 * Emits the conversation list once, choosing between the holder's cached response and a fresh
 * repository fetch ordered by ConversationsOrderMapper. The response that arrives is stored back
 * in the holder. Then its list is emitted, or an empty list when the list is null, and the emitter
 * completes. Errors are passed on to the emitter.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import app.ui.adapter.HtmlUtils.isOnline
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.ConversationsResponse
import com.ixletix.online.campus.utils.exception.NetworkException

class ConversationsSource<T>(val store: ConversationsHolder, val force_refresh: Boolean) : ObservableOnSubscribe<List<ConversationItem>> {
    override fun subscribe(emitter: ObservableEmitter<List<ConversationItem>>) {
        var obs: Observable<ConversationsResponse>
        // When online, force_refresh always fetches, and otherwise a cached response is reused if
        // one exists. When offline, the cache is used only if its list has items; otherwise
        // NetworkException is emitted.
        if (isOnline()) {
            if (force_refresh) {
                obs = store.repository.getConversations().map(ConversationsOrderMapper) as Observable<ConversationsResponse>
            }
            else {
                obs = store.conversations?.let{ Observable.just(it) } ?: store.repository.getConversations().map(ConversationsOrderMapper) as Observable<ConversationsResponse>
            }
        }
        else {
            val cached = store.conversations
            obs = if (cached != null && !cached.conversations.isNullOrEmpty()) Observable.just(cached) else Observable.error(NetworkException())
        }

        obs.subscribe({ t ->
            store.conversations = t
            val grades = t.conversations
            if (grades != null) {
                emitter.onNext(grades)
                emitter.onComplete()
            }
            else {
                emitter.onNext(arrayListOf())
                emitter.onComplete()
            }
        }, {
            emitter.onError(it)
            emitter.onComplete()
        })
    }
}
