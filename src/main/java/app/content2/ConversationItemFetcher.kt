/*
 * Fetches one conversation item for an emitter: while HtmlUtils reports a connection it always
 * asks the remote repository, offline it falls back to the item held in the holder's itemsById
 * map, and with neither it fails with a NetworkException. A successful item is written into
 * itemsById before it is emitted, so the offline branch can serve it later. Errors from any branch
 * reach the same emitter through ConversationItemErrorHandler.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.messages.ConversationMessagesMapper
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.utils.exception.NetworkException

internal class ConversationItemFetcher<T>(
    val repository: ConversationsHolder,
    val itemId: Long
) : ObservableOnSubscribe<ConversationItem> {
    override fun subscribe(source: ObservableEmitter<ConversationItem>) {
        val holder = repository
        val id = itemId
        val request: Observable<ConversationItem> = if (HtmlUtils.isConnected()) {
            val remote = holder.repository
            // The site info request is flatMapped through a ConversationMessagesMapper built from
            // the remote repository and the item id.
            val itemRequest = remote.getSiteInfoCached().flatMap(ConversationMessagesMapper<Any, Observable<ConversationItem>>(remote, id))
            val api = remote.api
            val sessionStore = remote.sessionStore
            val retryRequest = AuthRetryRequest(itemRequest, sessionStore, api)
            // Work is subscribed on the io scheduler and delivered on the Android main thread, so
            // the success consumer below runs on the main thread.
            Observable.create(retryRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else if (holder.itemsById.get(id) != null) {
            CachedSingle.create(id, holder.itemsById)
        } else {
            Observable.error(
                NetworkException(
                    null,
                    null
                )
            )
        }
        request.subscribe(object : Consumer<ConversationItem> {
            override fun accept(item: ConversationItem) {
                // Storing the item before emitting it keeps the cache current for later offline
                // calls with the same id.
                repository.itemsById.put(itemId, item)
                source.onNext(item)
                source.onComplete()
            }
        }, ConversationItemFetcher.ConversationItemErrorHandler<T>(source))
    }

    /**
     * Casts the incoming value to Throwable, so it must only be registered as an error consumer.
     */
    class ConversationItemErrorHandler<T>(val source: ObservableEmitter<ConversationItem>) :
        Consumer<Any> {
        override fun accept(value: Any) {
            val error = value as Throwable
            source.onError(error)
            source.onComplete()
        }
    }
}
