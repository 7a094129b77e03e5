/*
 * Loads the conversation list and emits it as a single list value. Online, when useCache is false
 * and a previous response exists, that response is reused without a network call. Otherwise the
 * list is fetched remotely and sorted in place by ConversationsSortMapper. Offline, the previous
 * response is used only if it holds at least one conversation, and a NetworkException is raised
 * otherwise. Every successful response is stored back into previousConversations, the state that
 * all branches share.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.ConversationsResponse
import com.ixletix.online.campus.utils.exception.NetworkException
import app.analytics.AuthRetryRequest
import app.ui.adapter.HtmlUtils
import app.messages.ConversationListMapper

internal class ConversationsLoader<T>(
    val repository: ConversationsHolder,
    val useCache: Boolean
) : ObservableOnSubscribe<Any> {
    override fun subscribe(source: ObservableEmitter<Any>) {
        val holder = repository
        val cacheFlag = useCache
        val request: Observable<Any> = if (HtmlUtils.isConnected()) {
            val previous = holder.previousConversations
            // When useCache is true the remote request is always made; when it is false, an
            // earlier response is reused if one exists.
            if (!cacheFlag && previous != null) {
                Observable.just(previous)
            } else {
                val remote = holder.repository
                val listRequest = remote.getSiteInfoCached().flatMap(ConversationListMapper<Any, Observable<Any>>(remote))
                val api = remote.api
                val sessionStore = remote.sessionStore
                val retryRequest = AuthRetryRequest(listRequest, sessionStore, api)
                // ConversationsSortMapper sorts the list in place, so the response later stored as
                // previousConversations is already ordered.
                Observable.create(retryRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(ConversationsSortMapper)
            }
        } else {
            // Offline: fall back to the last loaded conversations
            val previous = holder.previousConversations
            val conversations = previous?.conversations
            // An earlier response whose list is null or empty counts as missing, so offline with
            // zero conversations yields an error rather than an empty list.
            if (previous != null && conversations != null && conversations.isNotEmpty()) {
                Observable.just(holder.previousConversations)
            } else {
                Observable.error(
                    NetworkException(
                    null,
                    null
                ))
            }
        }
        request.subscribe(
            object : Consumer<Any> {
                override fun accept(value: Any) {
                    val response = value as ConversationsResponse
                    // The response is stored even when its conversations list is null.
                    repository.previousConversations = response
                    val items = response.conversations
                    if (items != null) {
                        source.onNext(items)
                        source.onComplete()
                    } else {
                        // A null list is emitted as an empty ArrayList, so subscribers always
                        // receive a list.
                        source.onNext(ArrayList<ConversationItem>())
                        source.onComplete()
                    }
                }
            },
            ConversationsLoader.ConversationsErrorHandler<T>(source)
        )
    }

    class ConversationsErrorHandler<T>(val source: ObservableEmitter<Any>) : Consumer<Any> {
        override fun accept(value: Any) {
            val error = value as Throwable
            source.onError(error)
            source.onComplete()
        }
    }
}
