package app.messages

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.NotificationsResponse

/**
 * Casts the notifications result to NotificationsResponse and emits it on the owning subscriber's
 * emitter, then completes it, so each request yields a single item.
 */
class NotificationsSuccessObserver<T>(
    private val owner: PopupNotificationsSource<*>.NotificationsSubscriber
) : Consumer<T> {

    override fun accept(t: T) {
        owner.getEmitter().onNext(t as NotificationsResponse)
        owner.getEmitter().onComplete()
    }
}
